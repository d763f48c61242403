/*
 * Adapts reflection-based building to slideshows: three tag names get fixed classes before the
 * superclass's field lookup, and each child arriving under "steps" is wrapped in a new
 * SlideShow.Step holding either its image figure or its layered figure.
 */
package com.dalnotix.android.s9ml;

import com.dalnotix.android.s9ml.object.ImageFigure;
import com.dalnotix.android.s9ml.object.LayeredFigure;
import com.dalnotix.android.s9ml.object.SlideShow;

public class SlideShowEmitter extends ReflectionObjectEmitter {
    public SlideShowEmitter(Object obj) {
        super(obj);
    }

    @Override
    public void addOneOrMoreChildren(String pluralForm, Emitter emitter) {
        // Special case for slideshow steps, which must be converted from
        // either image figures or layered figures into steps
        if (pluralForm.equals("steps")) {
            ReflectionObjectEmitter roe = (ReflectionObjectEmitter) emitter;
            Object obj = roe.getObject();
            SlideShow.Step step = new SlideShow.Step();

            // Any object that is not an ImageFigure is cast to LayeredFigure, so another type
            // throws ClassCastException.
            if (obj instanceof ImageFigure) {
                step.imagefigure = (ImageFigure) obj;
            } else {
                step.layeredfigure = (LayeredFigure) obj;
            }
            insertValueForPluralForm(pluralForm, step);
        } else {
            super.addOneOrMoreChildren(pluralForm, emitter);
        }
    }

    @Override
    public Emitter newChild(String tagName) {
        if (tagName.equals("figures")) {
            // Figures get another SlideShowEmitter so their own "steps" children are wrapped into
            // steps too.
            return new SlideShowEmitter(new SlideShow.Figures());
        } else if (tagName.equals("layeredfigure")) {
            return new ReflectionObjectEmitter(new LayeredFigure());
        } else if (tagName.equals("imagefigure")) {
            return new ReflectionObjectEmitter(new ImageFigure());
        }

        return super.newChild(tagName);
    }
}
