package app.ui.binding;

/**
 * Data-binding variable ids of the app's layouts (the build tools normally generate this class):
 * _all is 0 and the variables follow in alphabetical order. setVariable in each binding class
 * dispatches on these ids.
 */
public class BR {
    public static final int _all = 0;
    public static final int clickHandler = 1;
    public static final int clickListener = 2;
    public static final int courseState = 3;
    public static final int expanded = 4;
    public static final int item = 5;
    public static final int learnerProfile = 6;
    public static final int listener = 7;
    public static final int model = 8;
    public static final int noticeUpdateItem = 9;
    public static final int notificationType = 10;
    public static final int options = 11;
    public static final int presenter = 12;
    public static final int settings = 13;
    public static final int showDetails = 14;
    public static final int showIcon = 15;
    public static final int sort = 16;
    public static final int suggestionVisible = 17;
    public static final int update = 18;
    public static final int viewModel = 19;
    public static final int viewState = 20;
}
