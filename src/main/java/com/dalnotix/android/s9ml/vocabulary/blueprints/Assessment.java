/*
 * Builds the tag vocabulary for assessment blueprints: a root assessment tag, eight question tags,
 * and the shared feedback, text and answers tags they reuse. Each question tag is built once into
 * a static field by its factory method, and the questions array collects them in the order of the
 * data model's question types. Static fields initialize top to bottom, so text has to exist before
 * any FeedbackTag and every question tag before the array. Names given to acceptOneOrMore, such as
 * choices or regions, match the array fields in the data-model Assessment classes.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.s9ml.CoreTypes;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Formatting;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

public class Assessment {
    /**
     * Attribute names used by the question tags; randomorder and correct are shared by several of
     * them.
     */
    public static class Attr {
        public static final String randomorder = "randomorder";
        public static final String enumerationtype = "enumerationtype";
        public static final String enumerationstart = "enumerationstart";
        public static final String enumerationspan = "enumerationspan";
        public static final String correct = "correct";
    }

    /**
     * Each call builds a new root tag, while the question tags inside it are the shared static
     * instances.
     */
    public static Tag tag() {
        return new AssessmentTag();
    }

    public static class AssessmentTag extends Blueprint.BaseTag {
        private AssessmentTag() {
            super("assessment");

            final Tag questions = new Tag("questions");
            questions.passThrough();
            // One entry per question kind, all collected under the same questions name, which
            // matches the questions field of the data-model Assessment.
            for (final Tag question : Assessment.questions) {
                questions.acceptOneOrMore("questions", question);
            }

            // The tag name is "result", while its entries collect under "resultmessages" with min and max
            // as attributes.
            final Tag results = new Tag("result").passThrough();
            final Tag result = new FeedbackTag("resultmessage");
            result.acceptAttr("min");
            result.acceptAttr("max");
            results.acceptOneOrMore("resultmessages", result);

            acceptOne(questions);
            acceptOne(results);
        }
    }

    public static final Tag answers = answersTag();
    /**
     * Declared before the feedback tags: FeedbackTag reads Assessment.text in its constructor, and
     * a later declaration would leave it null at that point.
     */
    public static final Tag text = new Formatting.FormattedTextTag("text");
    /**
     * Single shared instances reused by several question tags; correct and incorrect carry
     * feedback for the whole question.
     */
    public static final Tag correct = new FeedbackTag("correct");
    public static final Tag incorrect = new FeedbackTag("incorrect");
    public static final Tag feedback = new FeedbackTag("feedback");

    public static class QuestionTag extends Tag {
        /**
         * Children and attributes common to every question: an id, enumerationspan, a formatted
         * question text that may hold a text child, a hint built as feedback, audio and video.
         * Images are left to MediaQuestionTag or to the question tag itself.
         */
        public QuestionTag(String name) {
            super(name);

            acceptAttrs("id");
            acceptAttr(Attr.enumerationspan);

            final Tag question = new Formatting.FormattedTextTag("question");
            question.acceptOne(Assessment.text);
            acceptOne(question);

            acceptOne(new FeedbackTag("hint"));
            acceptOne(Media.audio);
            acceptOne(Media.video);
        }
    }

    public static class MediaQuestionTag extends QuestionTag {
        public MediaQuestionTag(String name) {
            // Adds an image to the common question children; imageregion and imagefillin use
            // QuestionTag instead and add the image themselves.
            super(name);
            acceptOne(Media.img);
        }
    }

    public static final Tag truefalse = trueFalseTag();
    /**
     * True and false entries are both collected under the one choices name, matching
     * TrueFalse.choices, whose annotation maps them to the two Choice subclasses. Each carries an
     * id, a correct flag and the shared feedback tag.
     */
    public static Tag trueFalseTag() {
        final Tag tag = new MediaQuestionTag("truefalse");

        final Tag choices = new Tag("choices").passThrough();

        final Tag trueTag = new Tag("true");
        trueTag.acceptAttr("id");
        trueTag.acceptOne(feedback);
        trueTag.acceptAttr(Attr.correct);
        choices.acceptOneOrMore("choices", trueTag);

        final Tag falseTag = new Tag("false");
        falseTag.acceptAttr("id");
        falseTag.acceptOne(feedback);
        falseTag.acceptAttr(Attr.correct);
        choices.acceptOneOrMore("choices", falseTag);

        tag.acceptOne(choices);

        return tag;
    }

    public static final Tag multichoice = multiChoiceTag();
    /**
     * Each choice has its own text, image, correct flag and feedback; the randomorder attribute
     * sits on the question tag.
     */
    public static Tag multiChoiceTag() {
        final Tag tag = new MediaQuestionTag("multichoice");
        tag.acceptAttr(Attr.randomorder);

        final Tag choices = new Tag("choices").passThrough();

        final Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);
        choice.acceptOne(feedback);
        choice.acceptAttr(Attr.correct);

        choices.acceptOneOrMore("choices", choice);
        tag.acceptOne(choices);

        return tag;
    }

    public static final Tag multianswer = multiAnswerTag();
    /**
     * Like multichoice, but choices have no per-choice feedback; correct and incorrect feedback
     * attach to the question as a whole.
     */
    public static Tag multiAnswerTag() {
        final Tag tag = new MediaQuestionTag("multianswer");
        tag.acceptOne(correct);
        tag.acceptOne(incorrect);
        tag.acceptAttr(Attr.randomorder);

        final Tag choices = new Tag("choices").passThrough();

        final Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);

        choice.acceptAttr(Attr.correct);

        choices.acceptOneOrMore("choices", choice);
        tag.acceptOne(choices);

        return tag;
    }

    public static final Tag orderedchoice = orderedChoiceTag();
    /**
     * Choices have only id, text and image, with no correct attribute; feedback is question-wide
     * through correct and incorrect.
     */
    public static Tag orderedChoiceTag() {
        final Tag tag = new MediaQuestionTag("orderedchoice");
        tag.acceptOne(correct);
        tag.acceptOne(incorrect);

        final Tag choices = new Tag("choices").passThrough();

        final Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);

        choices.acceptOneOrMore("choices", choice);
        tag.acceptOne(choices);

        return tag;
    }

    public static final Tag matching = matchingTag();
    /**
     * Two passThrough lists: options, each with an id and a title and with the reusable attribute
     * on the list, and choices, each naming its options in an attribute. The enumeration
     * attributes sit on the choices list, though the data model keeps them on Matching itself.
     */
    public static Tag matchingTag() {
        final Tag tag = new MediaQuestionTag("matching");
        tag.acceptOne(correct);
        tag.acceptOne(incorrect);
        tag.acceptAttr(Attr.randomorder);

        final Tag options = new Tag("options").passThrough();
        options.acceptAttr("reusable");

        final Tag option = new Tag("option");
        option.acceptAttr("id");
        option.acceptOne(CoreTypes.title);
        options.acceptOneOrMore("options", option);

        tag.acceptOne(options);

        final Tag choices = new Tag("choices").passThrough();

        final Tag choice = new Tag("choice");
        choice.acceptAttr("id");
        choice.acceptOne(text);
        choice.acceptOne(Media.img);
        choice.acceptAttr("options");
        choices.acceptOneOrMore("choices", choice);

        choices.acceptAttr(Attr.enumerationtype);
        choices.acceptAttr(Attr.enumerationstart);
        tag.acceptOne(choices);

        return tag;
    }

    public static final Tag imageregion = imageRegionTag();
    /**
     * Built on QuestionTag and given its image here; each region has an id, image, feedback and a
     * correct flag, and only incorrect feedback is question-wide.
     */
    public static Tag imageRegionTag() {
        final Tag tag = new QuestionTag("imageregion");
        tag.acceptOne(Media.img);
        tag.acceptOne(incorrect);

        final Tag regions = new Tag("regions").passThrough();
        final Tag region = new Tag("region");
        region.acceptAttr("id");
        region.acceptOne(Media.img);
        region.acceptOne(feedback);
        region.acceptAttr(Attr.correct);

        regions.acceptOneOrMore("regions", region);
        tag.acceptOne(regions);

        return tag;
    }

    public static final Tag imagefillin = imageFillInTag();
    public static Tag imageFillInTag() {
        // Each annotation is a BubbleTag, so it takes orientation, label, location and
        // destinations, plus an id and the shared answers list; this matches
        // ImageFillIn.Annotation extending the data-model Bubble.
        final Tag tag = new QuestionTag("imagefillin");
        tag.acceptOne(Media.img);
        tag.acceptOne(correct);
        tag.acceptOne(incorrect);
        final Tag annotations = new Tag("annotations").passThrough();
        final Tag annotation = new Blueprint.Annotation.BubbleTag("annotation");
        annotation.acceptAttr("id");
        annotation.acceptOne(answers);
        annotations.acceptOneOrMore("annotations", annotation);
        tag.acceptOne(annotations);

        return tag;
    }

    public static final Tag shortanswer = shortAnswerTag();
    public static Tag shortAnswerTag() {
        // Beyond the common question children, only a feedback element is accepted.
        final Tag tag = new MediaQuestionTag("shortanswer");
        tag.acceptOne(feedback);

        return tag;
    }

    public static Tag answersTag() {
        // Lists each answer with an id and a title, the two fields of the data-model Answer; this
        // runs during static initialization of the answers field.
        final Tag tag = new Tag("answers").passThrough();
        final Tag answer = new Tag("answer");
        answer.acceptAttr("id");
        answer.acceptOne(CoreTypes.title);
        tag.acceptOneOrMore("answers", answer);

        return tag;
    }

    public static class FeedbackTag extends Tag {
        /**
         * Feedback content is formatted text plus image, audio and video, the same four as the
         * data-model Feedback. Used for hint, correct, incorrect, feedback and resultmessage.
         */
        public FeedbackTag(String name) {
            super(name);
            acceptOne(Assessment.text);
            acceptOne(Media.img);
            acceptOne(Media.audio);
            acceptOne(Media.video);
        }
    }

    // Declared last so that every question tag above is already initialized.
    public static Tag[] questions = new Tag[] {
        truefalse, multichoice, multianswer, orderedchoice, matching, imageregion, imagefillin, shortanswer
    };
}
