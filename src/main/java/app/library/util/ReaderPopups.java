/*
 * Static helpers for the reader screen. They gather stored widget and form objects, merge them and
 * push them by type, and attach or detach sync conflict observers. They also build, show, move and
 * persist the note editor and highlight menu popups. The show and update methods work on the
 * popups the overlay returns from getNotePopup and getActionPopup, which the create methods build.
 * saveNoteEditorState writes bundle keys that restoreNoteEditor reads into the overlay, and
 * showNoteEditor then consumes that note text.
 */
package app.library.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.view.NoteEditorView;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.Notation;

import app.login.AppContainer;
import app.login.ReaderOverlay;
import app.cso.store.CsoScope;
import app.cso.store.CsoStore;
import app.cso.store.CsoSyncManager;
import app.cso.store.CsoType;

import java.util.ArrayList;
import java.util.List;

public class ReaderPopups {

  /**
   * The result order is widgets, the first root-level widget, forms, then the first form. Null
   * results are skipped. The root-level entries are added even if they are already in the
   * collections, so duplicates are possible.
   */
  public static List<Cso> collectCsos(String rootId, String objectId, boolean isMultiModuleBook, String csoId) {
    AppContainer container = AppContainer.getInstance();
    CsoStoreManager manager = container.getCsoStoreManager();
    CsoStore widgets = manager.getCso(CsoType.WIDGET);
    CsoStore forms = manager.getCso(CsoType.FORM);
    List<Cso> widgetCollection = widgets.retrieveAll(rootId, objectId);
    Cso rootWidget = widgets.retrieveFirst(rootId);
    List<Cso> formCollection = forms.retrieveAll(rootId, objectId);
    Cso rootForm = forms.retrieveFirst(rootId);
    List<Cso> csos = new ArrayList<>();
    if(widgetCollection != null) {
      csos.addAll(widgetCollection);
    }
    if(rootWidget != null) {
      csos.add(rootWidget);
    }
    if(formCollection != null) {
      // In a multi-module book with a non-null csoId, forms whose subObjectId equals csoId are
      // left out. Forms with a null subObjectId are kept, because csoId.equals returns false for
      // them.
      if(isMultiModuleBook && csoId != null) {
        for(Cso cso : formCollection) {
          if(!csoId.equals(cso.subObjectId)) {
            csos.add(cso);
          }
        }
      } else {
        csos.addAll(formCollection);
      }
    }
    if(rootForm != null) {
      csos.add(rootForm);
    }
    return csos;
  }


  /**
   * Initialize a new note editor popup.
   */
  public static PopupWindow createNoteEditorPopup(final ReaderOverlay overlay) {
    Point screenSize = new Point();
    // The overlay must also be a FragmentActivity or this cast throws ClassCastException;
    // createHighlightMenuPopup, showNoteEditor and updateNotePopupPosition make the same cast.
    Activity activity = (FragmentActivity) overlay;
    Display display = activity.getWindowManager().getDefaultDisplay();

    display.getSize(screenSize);
    @SuppressLint("InflateParams")
    final NoteEditorView noteEditor = (NoteEditorView) activity.getLayoutInflater().inflate(R.layout.note_editor, null);
    noteEditor.setFocusable(true);
    noteEditor.setFocusableInTouchMode(true);
    int desiredPopupWidth = activity.getResources().getDimensionPixelSize(R.dimen.note_editor_popup_width);
    int desiredPopupHeight = activity.getResources().getDimensionPixelSize(R.dimen.note_editor_popup_height);
    // The popup never exceeds the screen: a 600 px desired width on a 480 px wide screen yields
    // 480.
    int popupWidth = Math.min(screenSize.x, desiredPopupWidth);
    int popupHeight = Math.min(screenSize.y, desiredPopupHeight);
    // The final true makes the popup focusable, so the editor inside can receive keyboard input.
    final PopupWindow notePopup = new PopupWindow(noteEditor, popupWidth, popupHeight, true);

    notePopup.setOutsideTouchable(true);
    notePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    notePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    notePopup.setBackgroundDrawable(new BitmapDrawable());
    // Every dismissal, by an outside touch or otherwise, notifies the editor through
    // onEditorDismissed.
    notePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        noteEditor.onEditorDismissed();
      }
    });

    return notePopup;
  }

  /**
   * Initialize a new highlight menu popup.
   */
  public static PopupWindow createHighlightMenuPopup(final ReaderOverlay overlay) {
    // The overlay is used here as a Context and below as a FragmentActivity, so it must be both.
    PopupWindow actionPopup = new PopupWindow((Context) overlay);
    Activity activity = (FragmentActivity) overlay;
    LayoutInflater inflater = activity.getLayoutInflater();
    @SuppressLint("InflateParams")
    View menu = inflater.inflate(R.layout.highlight_select_menu, null);

    menu.setFocusable(true);
    menu.setFocusableInTouchMode(true);
    // With WRAP_CONTENT in both directions, the popup takes the measured size of the inflated
    // menu.
    actionPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    actionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    actionPopup.setContentView(menu);
    actionPopup.setOutsideTouchable(true);
    actionPopup.setFocusable(true);
    actionPopup.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));

    return actionPopup;
  }


  /**
   * Detaches the listener and conflict observer that registerObservers registers. Pass the same
   * instances.
   */
  public static void unregisterObservers(@NonNull CsoSyncManager.ConflictListener conflictListener,
                                  @NonNull CsoSyncManager.ConflictObserver conflictObserver) {
    CsoSyncManager subObjectStateManager = AppContainer.getInstance().getCsoSyncManager();
    subObjectStateManager.removeObserver(conflictListener);
    subObjectStateManager.clearConflictObserver(conflictObserver);
  }

  public static void restoreNoteEditor(ReaderOverlay overlay, Bundle savedInstanceState) {
    // Reads the keys that saveNoteEditorState writes, so savedInstanceState must not be null. The
    // saved note id goes to setStatusText and the contents go to setNoteText, which showNoteEditor
    // later hands to the editor.
    if (savedInstanceState.getBoolean("NoteEditorShowing")) {
      overlay.setStatusText(savedInstanceState.getString("RestoredNoteId"));
      overlay.setNoteText(savedInstanceState.getString("RestoredNoteContents"));
    }
  }

  public static void registerObservers(@NonNull CsoSyncManager.ConflictListener conflictListener,
                                       @NonNull CsoSyncManager.ConflictObserver conflictObserver,
                                       String rootId,
                                       String objectId) {
    CsoSyncManager stateMgr = AppContainer.getInstance().getCsoSyncManager();

    // The same listener is registered for both form and widget objects under rootId, while the
    // conflict observer covers forms for objectId only.
    stateMgr.addObserver(rootId, CsoType.FORM, conflictListener);
    stateMgr.addObserver(rootId, CsoType.WIDGET, conflictListener);
    stateMgr.setConflictObserver(rootId, objectId, CsoType.FORM, conflictObserver);

    // If a conflict is already active, the observer hears of it at once and no sync is scheduled.
    // A BUNDLE_HISTORY sync for rootId is scheduled only when there is no active conflict.
    CsoSyncManager.ConflictResolver conflict = stateMgr.getActiveConflict();

    if(conflict != null) {
      conflictObserver.onConflict(conflict);
    } else {
      stateMgr.scheduleSync(rootId, CsoScope.BUNDLE_HISTORY);
    }
  }

  public static void splitCsosByType(List<Cso> csos) {
    AppContainer container = AppContainer.getInstance();
    final CsoStoreManager csosManager = container.getCsoStoreManager();
    final CsoStore widgetStore = csosManager.getCso(CsoType.WIDGET);
    final CsoStore formStore = csosManager.getCso(CsoType.FORM);
    // Each object is sorted by comparing its csoType string with the type name of each store.
    final String widgetCsoType = widgetStore.getType().getName();
    final String formCsoType = formStore.getType().getName();
    final List<Cso> widgets = new ArrayList<>();
    final List<Cso> forms = new ArrayList<>();

    for(Cso cso : csos) {
      // Objects with a null type, or with a type matching neither store, are dropped.
      if(cso.csoType == null) {
        continue;
      }
      if(cso.csoType.equals(widgetCsoType)) {
        widgets.add(cso);
        continue;
      }
      if(cso.csoType.equals(formCsoType)) {
        forms.add(cso);
      }
    }
    // Both merges are scheduled, then pushes for both types are enqueued, even when a list is
    // empty.
    widgetStore.scheduleMerge(widgets);
    formStore.scheduleMerge(forms);

    CsoSyncManager csoSyncManager = container.getCsoSyncManager();
    csoSyncManager.enqueuePush(CsoType.WIDGET);
    csoSyncManager.enqueuePush(CsoType.FORM);
  }

  public static void saveNoteEditorState(PopupWindow notePopup, Bundle outState) {
    // Nothing is written unless the popup exists and is showing; the id and contents are saved
    // only when the content view is a non-null NoteEditorView.
    if ((notePopup != null) && notePopup.isShowing()) {
      outState.putBoolean("NoteEditorShowing", true);
      NoteEditorView noteEditor = (NoteEditorView) notePopup.getContentView();
      if (noteEditor != null) {
        outState.putString("RestoredNoteId", noteEditor.getNoteId());
        outState.putString("RestoredNoteContents", noteEditor.getEditorContents());
      }
    }
  }


  // region Popup Show/Hide

  public static void showNoteEditor(final ReaderOverlay readerOverlay,
                                    Notation notation,
                                    final ReaderWebView readerWebView,
                                    float left,
                                    float top,
                                    float bottom,
                                    int heightPadding,
                                    boolean removeMarginsOnRelease) {
    Point screenSize = new Point();
    Display display = ((FragmentActivity)readerOverlay).getWindowManager().getDefaultDisplay();
    display.getSize(screenSize);

    // The overlay's note popup must hold a NoteEditorView as its content, as createNoteEditorPopup
    // builds it.
    final PopupWindow notePopup = readerOverlay.getNotePopup();
    final NoteEditorView noteEditor = (NoteEditorView) notePopup.getContentView();

    noteEditor.setWebView(readerWebView);
    noteEditor.setRemoveOnCancel(removeMarginsOnRelease);
    noteEditor.bindNotation(notation, notePopup);

    // Right after the restored note text is handed over, the overlay's note text is cleared.
    String restoredText = readerOverlay.getNoteText();
    if (restoredText != null) {
      noteEditor.setRestoredText(restoredText);
      readerOverlay.setNoteText(null);
    }

    float zoom = readerOverlay.getZoom();

    int headerBottom = readerOverlay.getColor();
    View rootView = readerOverlay.getRootView();

    // Selection coordinates are multiplied by the overlay zoom before any placement math.
    top *= zoom;
    left *= zoom;
    bottom *= zoom;

    // positionArrow receives the zoomed left, the popup's left edge, and the screen width minus
    // half the popup width.
    noteEditor.positionArrow((int)left, (int)(left - notePopup.getWidth() / 2), screenSize.x - notePopup.getWidth() / 2);

    // The popup is centred horizontally on left: zoom 2, left 150 and width 400 give 300 − 200 =
    // 100.
    int leftPopup = (int) left - notePopup.getWidth() / 2;
    // Worked case: top 100 at zoom 2 becomes 200. With padding 50, popup height 300 and
    // headerBottom (the overlay's getColor value) 80, 250 < 380, so the popup goes below at bottom
    // + 50.
    int topPopup = (int) top;

    if (heightPadding + top < notePopup.getHeight() + headerBottom) { // no room above the selection: show below it
      noteEditor.setOrientation(NoteEditorView.ORIENTATION_BELOW);
      topPopup = (int) bottom + heightPadding;
    } else { // show above the selection
      noteEditor.setOrientation(NoteEditorView.ORIENTATION_ABOVE);
      topPopup = topPopup + heightPadding - notePopup.getHeight();
    }

    // NO_GRAVITY makes the x and y offsets relative to the window's top-left corner.
    notePopup.showAtLocation(rootView, Gravity.NO_GRAVITY, leftPopup, topPopup);
  }

  public static void showHighlightMenu(final ReaderOverlay readerOverlay,
                                       Notation notation,
                                       final ReaderWebView readerWebView,
                                       float left,
                                       float top,
                                       float bottom,
                                       float right,
                                       int heightPadding) {
    final PopupWindow actionPopup = readerOverlay.getActionPopup();
    View menu = actionPopup.getContentView();
    Button removeButton = (Button) menu.findViewById(R.id.remove_highlight);
    Button createNoteButton = (Button) menu.findViewById(R.id.add_tablet_note);
    // From Android P on, both button labels are shown without forced capitals.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      removeButton.setAllCaps(false);
      createNoteButton.setAllCaps(false);
    }


    // Removing clears the selection, deletes the highlight, closes the menu and logs the
    // remove-highlight chapter analytics event.
    removeButton.setOnClickListener(v -> {
      readerWebView.clearSelection();
      readerWebView.deleteHighlight(false);
      actionPopup.dismiss();
      DalnotixApplication inkApp = DalnotixApplication.getInstance(readerWebView.getContext());
      inkApp.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(readerWebView.getContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.CHAPTER_EVENT, ChapterEvents.REMOVE_HIGHLIGHT.getLookupKey()));
    });
    // Every dismissal, including those from the button handlers, clears the web view selection;
    // this replaces any earlier dismiss listener on the shared popup.
    actionPopup.setOnDismissListener(readerWebView::clearSelection);
    if(createNoteButton != null) {
      // The menu layout must contain remove_highlight, while the note button is optional. Creating
      // a note marks the web view, closes the menu, asks the overlay to show the note UI at left,
      // bottom and right, then focuses and refreshes the notation.
      createNoteButton.setOnClickListener(v -> {
        readerWebView.setCreatingNote(true);
        actionPopup.dismiss();

        readerOverlay.showHighlight(notation, readerWebView, left, bottom, right, heightPadding, false);

        readerWebView.focusNotation(notation.clientId);
        readerWebView.refreshNotations();
      });
    }

    View rootView = readerOverlay.getRootView();

    float zoom = readerOverlay.getZoom();

    menu.setVisibility(View.VISIBLE);
    menu.setEnabled(true);
    // The menu is always placed above the selection: x = left × zoom and y = top × zoom +
    // heightPadding − popup height.
    actionPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, (int) (left * zoom), (int) (zoom * top) + heightPadding - actionPopup.getHeight());
  }


  // endregion


  /**
   * Moves a note popup to a new location.
   */
  public static void updateNotePopupPosition(ReaderOverlay readerOverlay,
                                             int left,
                                             int right,
                                             int top,
                                             int bottom,
                                             int heightPadding) {
    PopupWindow notePopup = readerOverlay.getNotePopup();
    PopupWindow fallbackPopup = readerOverlay.getNotePopup();
    float zoom = readerOverlay.getZoom();
    NoteEditorView noteEditor = null;

    // With no popup the method does nothing. With one, the arrow is repositioned for the selection
    // centre before the popup is moved.
    if(notePopup != null) {
      noteEditor = (NoteEditorView) notePopup.getContentView();
      Point screenSize = new Point();
      Display display = ((FragmentActivity)readerOverlay).getWindowManager().getDefaultDisplay();

      display.getSize(screenSize);

      // Integer division happens before zooming: left 101 and right 200 give 301 / 2 = 150, then
      // 150 × zoom.
      float centerX = (right + left)/2 * zoom;
      noteEditor.positionArrow((int) centerX, (int)(centerX - notePopup.getWidth() / 2), screenSize.x - notePopup.getWidth() / 2);
    } else if(fallbackPopup != null) {
      notePopup = fallbackPopup;
    }

    if(notePopup != null) {
      int newX = (int) ((right + left) / 2 * zoom) - (notePopup.getWidth() / 2);

      // The popup flips below the selection when the zoomed top plus padding is less than the
      // popup height; no header offset enters this test.
      int newY;

      // not enough room above the selection: show the popup below it
      if (top * zoom + heightPadding < (float) notePopup.getHeight()) {
        if(noteEditor != null) {
          noteEditor.setOrientation(NoteEditorView.ORIENTATION_BELOW);
          noteEditor.invalidate();
        }

        newY = (int) (bottom * zoom) + heightPadding;
      } else {
        if(noteEditor != null) {
          noteEditor.setOrientation(NoteEditorView.ORIENTATION_ABOVE);
          noteEditor.invalidate();
        }

        newY = (int) (top * zoom) + heightPadding - notePopup.getHeight();
      }

      // PopupWindow.update treats −1 for width and height as keeping the current size, so only the
      // position changes.
      int width = -1;
      int height = -1;

      notePopup.update(newX, newY, width, height, true);
    }
  }

}
