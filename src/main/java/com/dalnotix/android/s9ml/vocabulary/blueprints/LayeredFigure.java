/*
 * Tag vocabulary for a layered figure: a root tag holding a layers list, type, caption and cite,
 * with addRoots handed on to BaseTag.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

public class LayeredFigure extends Blueprint {
    public static Tag tag(final boolean addRoots) {
        return new LayeredTag(addRoots);
    }

    public static class LayeredTag extends Blueprint.BaseTag {
        private LayeredTag(final boolean addRoots) {
            super("layeredfigure", addRoots);

            final Tag layer = new Tag("layer");
            // The layer id is a text-only child tag here, not an id attribute as on other tags,
            // and each layer reuses the shared annotations tag.
            layer.acceptOne(new Tag("id").acceptOnlyText());
            layer.acceptOne(Media.img);
            layer.acceptOne(Blueprint.annotations);

            final Tag layers = new Tag("layers").passThrough();
            layers.acceptOneOrMore("layers", layer);
            acceptOne(layers);

            acceptOne(Blueprint.Image.type);
            acceptOne(Blueprint.caption);
            acceptOne(Blueprint.cite);

        }
    }
}
