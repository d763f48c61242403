/*
 * Factory for Parser objects, one per S9ML document grammar. Each tag method builds a Tag tree
 * stating which attributes, single children, repeated children (grouped under a collection name),
 * text and pass-through wrappers a document may have, and the matching parser method wraps that
 * tree in a Parser. The trees are built anew on each call but reuse shared tags such as
 * Blueprint.caption and CoreTypes.frame, and some grammars come whole from blueprint classes.
 */
package com.dalnotix.android.s9ml;

import com.dalnotix.android.s9ml.vocabulary.blueprints.Assessment;
import com.dalnotix.android.s9ml.vocabulary.blueprints.Blueprint;
import com.dalnotix.android.s9ml.vocabulary.blueprints.LayeredFigure;
import com.dalnotix.android.s9ml.vocabulary.blueprints.VideoFigure;
import com.dalnotix.android.s9ml.vocabulary.s9ml.CoreTypes;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The smorgasbord of S9ML parsers. */
public class Parsers {
    /**
     * Every method here is static, and none of them reads this instance.
     */
    public static Parsers sParsers = new Parsers();

    /** Returns a parser for the <assessment> tag. */
    public static Parser assessmentParser() {
        // Assessment supplies its own tag tree; forTag reaches the same kind of static tag()
        // method by class name.
        return new Parser(Assessment.tag());
    }

    /**
     * Returns a parser for an arbitrary blueprint class by reflection,
     * using the class's static tag() method.
     */
    public static Parser forTag(String blueprintName) throws ClassNotFoundException {
        // Declared outside the try so the catch blocks can name the class.
        Class<?> blueprintClass = null;
        Tag tag = null;

        try {
            blueprintClass = Class.forName(blueprintName);
            Method method = blueprintClass.getMethod("tag");
            // Invoking with a null receiver requires tag() to be static; a return value that is
            // not a Tag fails the cast with a ClassCastException, which is not caught here.
            tag = (Tag) method.invoke(null);
        } catch (NoSuchMethodException ns) {
            // Reached only after Class.forName succeeded, so blueprintClass is non-null; each of
            // the three reflection failures becomes the same AssertionError, while
            // ClassNotFoundException propagates to the caller.
            throw new AssertionError("tag() for blueprint: " + blueprintClass.getSimpleName() +
                    " not found.");
        } catch (IllegalAccessException ua) {
            throw new AssertionError("tag() for blueprint: " + blueprintClass.getSimpleName() +
                    " not found.");
        } catch (InvocationTargetException it) {
            throw new AssertionError("tag() for blueprint: " + blueprintClass.getSimpleName() +
                    " not found.");
        }

        return new Parser(tag);
    }

    /** Returns a parser for the guidedtour S9ML blueprint. */
    public static Parser guidedTourParser() {
        return new Parser(guidedTourTag());
    }

    public static Tag guidedTourTag() {
        Tag root = new Blueprint.BaseTag(ExhibitType.GUIDED_TOUR).root();
        Tag steps = new Tag("steps");
        Tag step = new Tag("step");

        steps.acceptAttr("enumerationType");
        steps.acceptAttr("enumerationStart");
        // Each step child is collected under the name steps, inside the steps wrapper that the
        // root accepts once.
        steps.acceptOneOrMore("steps", step);
        step.acceptAttr("id");
        step.acceptOne(CoreTypes.frame);
        step.acceptOne(Blueprint.annotation);

        // acceptOne returns the tag, so the calls chain; the root takes one each of img, caption,
        // cite, image type and the steps wrapper.
        root.acceptOne(Media.img)
            .acceptOne(Blueprint.caption)
            .acceptOne(Blueprint.cite)
            .acceptOne(Blueprint.Image.type)
            .acceptOne(steps);

        return root;
    }

    /** Returns a parser for the imagefigure S9ML blueprint. */
    public static Parser imageFigureParser() {
        return new Parser(imageFigureTag().root());
    }

    /** Returns the base imagefigure tag to support parsing from different
     * roots. */
    public static Tag imageFigureTag() {
        // slideShowTag nests this same tree as a repeated figure, which is why root() is applied
        // only in imageFigureParser.
        Tag imageFigure = new Blueprint.BaseTag(ExhibitType.IMAGE_FIGURE, false);
        imageFigure.acceptOne(Media.img)
                   .acceptOne(Blueprint.caption)
                   .acceptOne(Blueprint.cite)
                   .acceptOne(Blueprint.Image.type)
                   .acceptOne(Blueprint.annotations);
        return imageFigure;
    }

    /** Returns a parser for the outline.xml blueprint. */
    public static Parser outlineParser() {
        return new Parser(outlineTag());
    }

    public static Tag outlineTag() {
        // One title tag object is shared by section, exhibit and outline, so its text-only rule
        // holds at every level.
        Tag title = new Tag("title").acceptOnlyText();
        Tag caption = new Tag("caption").acceptOnlyText();

        // Sections may have titles and sections. Titles can appear at multiple
        // levels of the hierarchy.
        Tag sections = new Tag("sections");
        Tag section = new Tag("section");
        section.acceptAttrs("href");
        section.acceptOne(title);
        section.acceptOne(sections);
        // section accepts sections and sections accepts section, so sections nest to any depth;
        // the wrapper is marked pass-through, and its section children are collected under the
        // name sections.
        sections.passThrough().acceptOneOrMore("sections", section);

        // Exhibits may have titles, captions, startpages, sections and exhibits.
        // Exhibits may have metadata kept as attributes.
        Tag exhibits = new Tag("exhibits").passThrough();
        Tag exhibit = new Tag("exhibit");
        // Exhibit metadata arrives as attributes whose names match Outline.Exhibit fields such as
        // startpage and spineheight.
        exhibit.acceptAttrs("designation", "enumeration", "startpage",
                            "endpage", "spineheight", "type");
        exhibit.acceptOne(title);
        exhibit.acceptOne(caption);
        exhibit.acceptAttrs("href");
        exhibit.acceptOne(sections);
        exhibit.acceptOne(exhibits);
        exhibits.passThrough().acceptOneOrMore("exhibits", exhibit);
        exhibit.acceptAttr("thumbnailpath");
        exhibit.acceptAttr("duration");
        exhibit.acceptAttr("questions");

        Tag root = new Tag("outline").root();
        // These root attributes match the designation, enumeration, href and id fields of Outline.
        root.acceptAttrs("designation", "enumeration", "href", "id");
        root.acceptOne(title);
        root.acceptOne(exhibits);
        return root;
    }

    /** Returns a parser for poptip documents. */
    public static Parser poptipParser() {
        return new Parser(poptipTag());
    }

    public static Tag poptipTag() {
        Tag root = new Tag("poptip").root();
        // title and text keep their inner markup as a string, which PoptipHtmlEmitter.appendText
        // copies into the HTML it builds.
        Tag title = new Tag("title").acceptXmlAsText();
        Tag img = new Tag("img").acceptAttr("src");
        Tag text = new Tag("text").acceptXmlAsText();
        Tag linkgroup = new Tag("linkgroup").acceptAttr("title");
        Tag link = new Tag("link").acceptAttrs("href", "title");

        root.acceptOne(title);
        // img, text and linkgroup are all repeated children under the one collection name
        // sections; PoptipHtmlEmitter builds child objects only for img and linkgroup and gets
        // text through appendText.
        root.acceptOneOrMore("sections", img);
        root.acceptOneOrMore("sections", text);
        root.acceptOneOrMore("sections", linkgroup);
        // Links nest one level down, collected as links, the field name in
        // PoptipHtmlEmitter.LinkGroup.
        linkgroup.acceptOneOrMore("links", link);

        return root;
    }

    public static Parser readingParser() {
        return new Parser(readingTag());
    }

    /** Tag for reading exhibits. */
    public static Tag readingTag() {
        Tag root = new Blueprint.BaseTag(ExhibitType.READING).root();
        // A reading exhibit carries a single fileName text child, the value FilenameEmitter picks
        // up.
        root.acceptOne(new Tag("fileName").acceptOnlyText());
        return root;
    }

    /** Returns a parser for the multifigure S9ML blueprint. */
    public static Parser slideShowParser() {
        return new Parser(slideShowTag());
    }

    public static Tag slideShowTag() {
        Tag root = new Blueprint.BaseTag(ExhibitType.MULTI_FIGURE).root();
        Tag slides = new Tag("figures");
        // This child name is all lowercase, unlike the enumerationType attribute accepted in
        // guidedTourTag.
        Tag enumerationType = new Tag("enumerationtype").acceptOnlyText();

        Tag layeredFigure = LayeredFigure.tag(false);
        // Image figures and layered figures share the collection name steps, so both kinds land in
        // one list; the figures wrapper also takes a fixed attribute.
        slides.acceptAttr("fixed")
              .acceptOneOrMore("steps", imageFigureTag())
              .acceptOneOrMore("steps", layeredFigure);

        root.acceptOne(Blueprint.caption)
            .acceptOne(Blueprint.cite)
            .acceptOne(Blueprint.Image.type)
            .acceptOne(slides)
            .acceptOne(enumerationType);

        return root;
    }

    public static Parser tocParser() {
        return new Parser(tocTag());
    }

    public static Tag tocTag() {
        Tag root = new Tag("toc").root();
        Tag metadata = new Tag("metadata");

        Tag language = new Tag("language").acceptOnlyText();
        metadata.acceptOne(language);
        root.acceptOne(metadata);

        Tag spine = new Tag("spine");
        Tag unit = new Tag("unit");
        Tag chapter = new Tag("chapter");
        Tag exhibit = new Tag("exhibit");
        Tag title = new Tag("title").acceptOnlyText();
        Tag outline = new Tag("outline");
        // The same three attributes are accepted on unit, chapter and exhibit.
        String[] commonAttrs = {"id", "designation", "enumeration"};
        // acceptAttrs, acceptAttr and acceptOne return the tag, so chapter and exhibit are
        // configured inline as arguments within one chained expression.
        unit.acceptAttrs(commonAttrs)
            .acceptOne(title)
            .acceptOneOrMore("chapters",
                 chapter.acceptAttrs(commonAttrs)
                        .acceptAttr("thumbnailpath")
                        .acceptOne(title)
                        .acceptOne(outline.acceptAttr("path"))
                        .acceptOneOrMore("exhibits",
                            exhibit.acceptAttrs(commonAttrs)
                                   .acceptOne(title)
                                   .acceptOneOrMore("exhibits", exhibit)));
        // Units are collected as units under spine, which the root accepts once next to metadata.
        spine.acceptOneOrMore("units", unit);

        root.acceptOne(spine);
        return root;
    }

    /** Returns the parser for the videofigure blueprint. */
    public static Parser videoFigureParser() {
        return new Parser(VideoFigure.tag());
    }
}
