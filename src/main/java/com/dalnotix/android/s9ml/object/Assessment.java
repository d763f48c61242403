/*
 * Plain data classes for an assessment: the inherited blueprint fields, result messages and an
 * array of questions, with nested classes for each question kind and its choices. Every concrete
 * Question subclass returns its own Type constant from type(), so the kind can be read without
 * testing the class. Field names repeat the attribute and collection names used by the vocabulary
 * Assessment tags, such as questions, resultmessages, choices, regions and annotations. Nothing
 * here checks values or links between fields.
 */
package com.dalnotix.android.s9ml.object;

import com.dalnotix.android.s9ml.ReflectionObjectEmitter;

public class Assessment extends Blueprint {
    public boolean randomorder;
    public Datatype.EnumerationType enumerationtype;
    public ResultMessage[] resultmessages;

    /**
     * The two arrays hold eight entries each in matching order, the tag name at one position
     * beside the class at the same position. This is also the order of Question.Type and of the
     * vocabulary's questions array, so a new question kind needs an entry in both lists at the
     * same index.
     */
    @ReflectionObjectEmitter.AllowedTags(
            allowedTagNames = {"truefalse", "multichoice", "multianswer", "orderedchoice", "matching", "imageregion",
                    "imagefillin", "shortanswer"},
            classes = {TrueFalse.class, MultiChoice.class, MultiAnswer.class, OrderedChoice.class, Matching.class,
                    ImageRegion.class, ImageFillIn.class, ShortAnswer.class}
    )
    public Question[] questions;

    public static class Answer {
        public String id;
        public String title;
    }

    public static class Feedback {
        public String text;
        public Media.Img img;
        public Media.Video video;
        public Media.Audio audio;
    }

    /**
     * A result message is feedback plus min and max, which the vocabulary reads as attributes of
     * the resultmessage tag.
     */
    public static class ResultMessage extends Feedback {
        public int min;
        public int max;
    }

    /**
     * Fields shared by every question kind; img, video and audio line up with the media children
     * of the vocabulary question tags.
     */
    public static abstract class Question {
        public enum Type {
            TRUEFALSE, MULTICHOICE, MULTIANSWER, ORDEREDCHOICE, MATCHING, IMAGEREGION, IMAGEFILLIN, SHORTANSWER
        }

        public String id;
        public String enumerationspan;
        public String question;
        public Media.Img img;
        public Media.Video video;
        public Media.Audio audio;
        public Feedback hint;

        /**
         * Each subclass below returns one fixed constant, and no two subclasses share one.
         */
        public abstract Type type();
    }

    public static class TrueFalse extends Question {
        /**
         * True and False add no fields: only the class of a choice tells which of the two tags in
         * the annotation below it matches, while correct holds its flag separately.
         */
        public static class Choice {
            public static class True extends Choice {}
            public static class False extends Choice {}

            public String id;
            public boolean correct;
            public Feedback feedback;
        }

        @ReflectionObjectEmitter.AllowedTags(
                allowedTagNames = {"true", "false"},
                classes = {TrueFalse.Choice.True.class, TrueFalse.Choice.False.class}
        )
        public Choice[] choices;

        @Override
        public Type type() {
            return Type.TRUEFALSE;
        }
    }

    public static class MultiChoice extends Question {
        public static class Choice {
            public String id;
            public String text;
            public Media.Img img;
            public boolean correct;
            public Feedback feedback;
        }

        public boolean randomorder;
        public Choice[] choices;

        @Override
        public Type type() {
            return Type.MULTICHOICE;
        }
    }

    /**
     * Unlike MultiChoice, choices carry no feedback of their own; feedback is given once for the
     * whole question through correct and incorrect.
     */
    public static class MultiAnswer extends Question {
        public static class Choice {
            public String id;
            public String text;
            public Media.Img img;
            public boolean correct;
        }

        public Choice[] choices;
        public boolean randomorder;
        public Feedback incorrect;
        public Feedback correct;

        @Override
        public Type type() {
            return Type.MULTIANSWER;
        }
    }

    public static class OrderedChoice extends Question {
        public static class Choice {
            public String id;
            public String text;
            public Media.Img img;
        }

        public Choice[] choices;
        public Feedback incorrect;
        public Feedback correct;

        @Override
        public Type type() {
            return Type.ORDEREDCHOICE;
        }
    }

    public static class Matching extends Question {
        public static class Choice {
            public String id;
            public String text;
            public Media.Img img;
            public int options;
        }

        public static class Option {
            public String id;
            public String title;
        }

        public Option[] options;
        public boolean reusable;
        public boolean randomorder;
        public Choice[] choices;
        /**
         * The vocabulary accepts enumerationtype and enumerationstart as attributes of the choices
         * wrapper, yet they are stored here on the question rather than on each choice.
         */
        public Datatype.EnumerationType enumerationtype;
        public int enumerationstart;
        public Feedback incorrect;
        public Feedback correct;

        @Override
        public Type type() {
            return Type.MATCHING;
        }
    }

    public static class ImageRegion extends Question {
        public static class Region {
            public String id;
            public Media.Img img;
            public boolean correct;
            public Feedback feedback;
        }

        public Media.Img img;
        public Region[] regions;
        public Feedback incorrect;

        @Override
        public Type type() {
            return Type.IMAGEREGION;
        }
    }

    public static class ImageFillIn extends Question {
        /**
         * Extends the data-model Bubble, so each annotation also has orientation, label, location
         * and destinations, the same four children the vocabulary BubbleTag accepts, plus an id
         * and its accepted answers.
         */
        public static class Annotation extends Blueprint.Bubble {
            public String id;
            public Answer[] answers;
        }

        public Media.Img img;
        public Annotation[] annotations;
        public Feedback incorrect;
        public Feedback correct;

        @Override
        public Type type() {
            return Type.IMAGEFILLIN;
        }
    }

    public static class ShortAnswer extends Question {
        public Feedback feedback;

        @Override
        public Type type() {
            return Type.SHORTANSWER;
        }
    }
}
