// Stand-in for androidx.hilt:hilt-common's androidx.hilt.Assisted (not served at the versions used here):
// a marker annotation only; no Hilt code generation runs in this build.
package androidx.hilt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.CLASS)
public @interface Assisted {
}
