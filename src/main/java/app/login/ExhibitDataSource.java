/*
 * Supplies the ids ExhibitLoader needs to gather exhibits, and receives the loaded list.
 */
package app.login;

import com.dalnotix.s9object.Cso;

import java.util.List;

public interface ExhibitDataSource {
    void onExhibitsLoaded(List<Cso> exhibits);
    String getBundleHistoryId();
    String getExhibitId();
    String getHtmlFormLockingSubObjectId();
}
