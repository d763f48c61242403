/*
 * Navigates a book's table of contents stored in a GraphDatabase, whose tree runs from toc to
 * spine to a units array, then to units holding a "chapters" array whose chapters hold an
 * "exhibits" array. The inner classes Unit, Chapter and ExhibitItem wrap graph nodes and read
 * their fields through symbols looked up on the shared graph, so they can only be built through a
 * BookNavigator instance. Lookups find a node by its "id" string and climb with findParent to
 * recover the owning chapter or unit id. Next and previous moves first try a sibling in the same
 * array, then cross into neighbouring chapters or units, with getUnits as the entry point for
 * unit-level steps.
 */
package app.book.navigation;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.s9ml.OutlineItem;

import app.graph.ArgList;
import app.graph.GraphDatabase;
import app.graph.GraphNode;
import app.graph.NamedKey;
import app.graph.ParamBinder;
import app.resources.StringIds;

import java.util.Locale;

public class BookNavigator {

  public static final String TAG = "b";

  public final GraphDatabase graph;

  public BookNavigator(GraphDatabase graph) {
    this.graph = graph;
  }

  /**
   * Base wrapper that copies four string properties out of the node once, at construction, and
   * keeps the node itself for later array lookups such as describe.
   */
  public class ContentNode {
    public String id;
    public String designation;
    public String enumeration;
    public String title;
    public GraphNode node;

    public ContentNode(GraphNode node) {
      id = node.getAs(graph.findSymbol("id"), String.class);
      designation = node.getAs(graph.findSymbol("designation"), String.class);
      enumeration = node.getAs(graph.findSymbol("enumeration"), String.class);
      title = node.getAs(graph.findSymbol("title"), String.class);
      this.node = node;
    }
  }

  public class Unit extends ContentNode {
    /**
     * Mirrors id so that units and chapters both expose a unitId field, which
     * findSiblingExhibitChapter and nextChapter pass to findUnit.
     */
    public String unitId;

    public Unit(GraphNode node) {
      super(node);
      unitId = id;
    }

    public ParamBinder getChapters() {
      GraphNode chapters = ((GraphNode) node.getAs(graph.findSymbol("chapters"), GraphNode.class));
      // A unit without a "chapters" entry gives null here, whereas Chapter.getExhibits throws;
      // callers such as nextChapter and getFirstExhibit check for this null.
      if (chapters == null) {
        return null;
      } else {
        return chapters.newArrayBuilder();
      }
    }
  }

  public class Chapter extends ContentNode {
    public String unitId;

    public Chapter(GraphNode node, String unitId) {
      super(node);
      this.unitId = unitId;
    }

    public ParamBinder getExhibits() {
      GraphNode exhibits = ((GraphNode) node.getAs(graph.findSymbol("exhibits"), GraphNode.class));
      // A missing "exhibits" entry is treated as a broken invariant and not as an empty chapter,
      // so firstExhibitOf, lastExhibitOf and the exhibit steps fail loudly on such data.
      if (exhibits == null) {
        throw new AssertionError("A chapter must have exhibits");
      }
      return exhibits.newArrayBuilder();
    }

    /**
     * Resolves the nested value at outline then path, with keys in that order, through a single
     * getByPath call.
     */
    public String getOutlinePath() {
      ArgList args = new ArgList();
      args.addArg(graph.findSymbol("outline"));
      args.addArg(graph.findSymbol("path"));
      return (String) node.getByPath(args, String.class);
    }
  }

  /**
   * OutlineItem view of an exhibit: it reports no section id and type 0, and it uses its own id as
   * the exhibit id.
   */
  public class ExhibitItem extends ContentNode implements OutlineItem {
    public String chapterId;

    public ExhibitItem(GraphNode node, String chapterId) {
      super(node);
      this.chapterId = chapterId;
    }

    @Override
    public String getSectionId() {
      return null;
    }

    @Override
    public String getExhibitId() {
      return id;
    }

    @Override
    public int getType() {
      return 0;
    }

    @Override
    public String getTitle(Context context) {
      String title = super.title;
      // An exhibit without a title falls back to the localized untitled-exhibit string, so callers
      // always get text from a resource-backed context.
      if (title == null) {
        title = context.getResources().getString(StringIds.untitled_exhibit);
      }
      return title;
    }
  }

  /** Find a chapter by its id */
  public Chapter findChapter(String id) {
    NamedKey idKey = graph.findSymbol("id");
    GraphNode node = graph.findObjectByString(idKey, id);
    if (node == null) {
      return null;
    }
    // The matched node counts as a chapter only if its parent is an array whose parent carries a
    // "chapters" entry; that grandparent's id becomes the unitId.
    GraphNode exhibit = graph.findParent(node);
    if (exhibit == null || !exhibit.isArray()) {
      return null;
    }
    NamedKey exhibitsSym = graph.findSymbol("chapters");
    GraphNode chapter = graph.findParent(exhibit);
    if (chapter == null || chapter.getAs(exhibitsSym, GraphNode.class) == null) {
      return null;
    }
    String unitId = chapter.getAs(idKey, String.class);
    if (unitId == null) {
      return null;
    }
    return new Chapter(node, unitId);
  }

  public ExhibitItem requireExhibit(String exhibitId) throws ContentException {
    NamedKey idKey = graph.findSymbol("id");
    GraphNode exhibit = graph.findObjectByString(idKey, exhibitId);
    if (exhibit == null) {
      throw new ContentException(
          "No exhibit found for specified id: " + exhibitId + "\n" + graph.dumpToString(graph.getRoot()));
    }
    NamedKey exhibitsSym = graph.findSymbol("exhibits");
    NamedKey chaptersSym = graph.findSymbol("chapters");
    GraphNode node = exhibit;
    GraphNode section;
    // Climbs two levels per pass (array parent, then its owner) until the owner is absent or holds
    // "chapters". Each owner passed on the way must hold "exhibits". For example, exhibit to
    // exhibits array to chapter: the chapter has "exhibits", so node becomes the chapter. Then
    // chapters array to unit: the unit has "chapters", so section is the chapter.
    for (;;) {
      GraphNode nextSection = graph.findParent(node);
      if (nextSection == null) {
        throw new ContentException("No parent found in graph for child: id="
            + node.getAs(idKey, String.class) + "\n" +
            graph.dumpToString(graph.getRoot()));
      }
      if (!nextSection.isArray()) {
        throw new ContentException("Parent should be an array: id="
            + nextSection.getAs(idKey, String.class) + "\n" +
            graph.dumpToString(nextSection));
      }
      GraphNode nextNode = graph.findParent(nextSection);
      if (nextNode == null || nextNode.getAs(chaptersSym, GraphNode.class) != null) {
        section = node;
        break;
      } else if (nextNode.getAs(exhibitsSym, GraphNode.class) == null) {
        throw new ContentException("No exhibits symbol found for grand parent: id="
            + nextNode.getAs(idKey, String.class) + "\n" +
            graph.dumpToString(nextNode));
      }
      node = nextNode;
    }
    // The node just below the chapters level supplies the chapter id; a missing id throws and
    // dumps that node.
    String chapterId = section.getAs(idKey, String.class);
    if (chapterId == null) {
      throw new ContentException("Missing id symbol for chapter: id="
          + section.getId() + "\n" +
          graph.dumpToString(section));
    }
    return new ExhibitItem(exhibit, chapterId);
  }

  /**
   * Starts at the chapter after the given one, not the given one, and returns the first exhibit of
   * the first later chapter whose exhibits array is non-empty; it returns null when none remain.
   */
  public ExhibitItem firstExhibitOf(Chapter chapter) {
    for (Chapter nextChapter = nextChapter(chapter); nextChapter != null; nextChapter = nextChapter(nextChapter)) {
      ParamBinder exhibitsArray = nextChapter.getExhibits();
      // getIndex() is treated as the element count, so index 0 is read only when it is above zero.
      if (exhibitsArray.getIndex() > 0) {
        GraphNode exhibit = exhibitsArray.getValueAs(0, GraphNode.class);
        return new ExhibitItem(exhibit, nextChapter.id);
      }
    }
    return null;
  }

  /**
   * Moves within the chapter's own unit only. The after flag chooses prepareInsert and otherwise
   * prepareQuery on the id that describe gives for the chapter node. A null at either step means
   * no sibling.
   */
  public Chapter findSiblingExhibitChapter(Chapter chapter, boolean after) {
    Unit unit = findUnit(chapter.unitId);
    if (unit == null) {
      throw new AssertionError("Must find the unit with the unit id: " + chapter.unitId);
    }
    ParamBinder chaptersArray = unit.getChapters();
    if (chaptersArray == null) {
      throw new AssertionError(
          "Chapters should not be null as we have a chapter part of the unit: unit id="
              + chapter.unitId + ", chapter id=" + chapter.id);
    }
    String id = chaptersArray.describe(chapter.node);
    if (id == null) {
      return null;
    }
    GraphNode chapterNode = after ? chaptersArray.prepareInsert(id) : chaptersArray.prepareQuery(id);
    if (chapterNode == null) {
      return null;
    } else {
      return new Chapter(chapterNode, unit.unitId);
    }
  }

  /**
   * Falls back to the first chapter of the next unit that has a non-empty chapters array, skipping
   * units that have none.
   */
  public Chapter nextChapter(Chapter chapter) {
    Chapter sibling = findSiblingExhibitChapter(chapter, true);
    if (sibling != null) {
      return sibling;
    }
    Unit unit = findUnit(chapter.unitId);
    for (Unit nextUnit = nextUnit(unit); nextUnit != null; nextUnit = nextUnit(nextUnit)) {
      ParamBinder chaptersArray = nextUnit.getChapters();
      if (chaptersArray != null && chaptersArray.getIndex() > 0) {
        GraphNode chapterNode = chaptersArray.getValueAs(0, GraphNode.class);
        return new Chapter(chapterNode, nextUnit.unitId);
      }
    }
    return null;
  }

  /**
   * When the chapter holds no further exhibit, firstExhibitOf continues into the following
   * chapters.
   */
  public ExhibitItem nextExhibit(ExhibitItem exhibit) {
    Chapter chapter = findChapter(exhibit.chapterId);
    if (chapter == null) {
      throw new AssertionError("Must find the chapter with the chapterId: " + exhibit.chapterId);
    }
    String id = chapter.getExhibits().describe(exhibit.node);
    if (id == null) {
      return null;
    }
    GraphNode node = chapter.getExhibits().prepareInsert(id);
    if (node != null) {
      return new ExhibitItem(node, chapter.id);
    } else {
      return firstExhibitOf(chapter);
    }
  }

  /**
   * Failures to reach the units array are logged under TAG, recorded in Crashlytics and turned
   * into null, which ends the unit loops in nextChapter and previousChapter.
   */
  public Unit nextUnit(Unit unit) {
    ParamBinder unitsParam = null;
    try {
      unitsParam = getUnits();
    } catch (ContentException ex) {
      Log.w(TAG, null, ex);
      FirebaseCrashlytics.getInstance().recordException(ex);
      return null;
    }
    String id = unitsParam.describe(unit.node);
    if (id == null) {
      return null;
    }
    GraphNode unitNode = unitsParam.prepareInsert(id);
    if (unitNode == null) {
      return null;
    } else {
      return new Unit(unitNode);
    }
  }

  public Unit previousUnit(Unit unit) {
    ParamBinder unitsParam = null;
    try {
      unitsParam = getUnits();
    } catch (ContentException ex) {
      Log.w(TAG, null, ex);
      FirebaseCrashlytics.getInstance().recordException(ex);
      return null;
    }
    String id = unitsParam.describe(unit.node);
    if (id == null) {
      return null;
    }
    GraphNode unitNode = unitsParam.prepareQuery(id);
    if (unitNode == null) {
      return null;
    } else {
      return new Unit(unitNode);
    }
  }

  public Unit findUnit(String unitId) {
    NamedKey idKey = graph.findSymbol("id");
    GraphNode unitNode = graph.findObjectByString(idKey, unitId);
    if (unitNode == null) {
      return null;
    } else {
      return new Unit(unitNode);
    }
  }

  /**
   * Matches a node two array levels below some owner and returns an ExhibitItem built on that
   * owner (the grandparent of the match). The loop climbs until an ancestor holds "chapters", and
   * the id of the node just below it becomes the chapter id. If the first owner above the second
   * array already holds "chapters", the result is null.
   */
  public ExhibitItem findSectionExhibit(String chapterOrExhibitId) {
    NamedKey idKey = graph.findSymbol("id");
    GraphNode node = graph.findObjectByString(idKey, chapterOrExhibitId);
    if (node == null) {
      return null;
    }
    NamedKey exhibitsSym = graph.findSymbol("exhibits");
    NamedKey chaptersSym = graph.findSymbol("chapters");
    GraphNode exhibit = graph.findParent(node);
    if (exhibit == null || !exhibit.isArray()) {
      return null;
    }
    GraphNode chapter = graph.findParent(exhibit);
    if (chapter == null) {
      return null;
    }
    GraphNode section = graph.findParent(chapter);
    if (section == null || !section.isArray()) {
      return null;
    }
    GraphNode unit = graph.findParent(section);
    if (unit == null) {
      return null;
    } else if (unit.getAs(chaptersSym, GraphNode.class) != null) {
      return null;
    }
    for (;;) {
      GraphNode nextSection = graph.findParent(unit);
      GraphNode nextUnit = graph.findParent(nextSection);
      if (nextUnit == null) {
        return null;
      }
      if (nextUnit.getAs(chaptersSym, GraphNode.class) != null) {
        String chapterId = unit.getAs(idKey, String.class);
        if (chapterId == null) {
          return null;
        } else {
          return new ExhibitItem(chapter, chapterId);
        }
      }
      unit = nextUnit;
    }
  }

  /**
   * Mirrors nextChapter backwards, taking the last chapter of the previous unit. Unlike
   * nextChapter, a previous unit without a "chapters" entry ends the search with null instead of
   * being skipped.
   */
  public Chapter previousChapter(Chapter chapter) {
    Chapter sibling = findSiblingExhibitChapter(chapter, false);
    if (sibling != null) {
      return sibling;
    }
    Unit unit = findUnit(chapter.unitId);
    for (Unit prevUnit = previousUnit(unit); prevUnit != null; prevUnit = previousUnit(prevUnit)) {
      ParamBinder chaptersArray = prevUnit.getChapters();
      if (chaptersArray == null) {
        return null;
      }
      if (chaptersArray.getIndex() > 0) {
        // getIndex() - 1 is used as the last index. With three chapters, getIndex() is 3, so index
        // 2 is read.
        GraphNode prevChapterNode = chaptersArray.getValueAs(chaptersArray.getIndex() - 1,
            GraphNode.class);
        return new Chapter(prevChapterNode, prevUnit.unitId);
      }
    }
    return null;
  }

  /**
   * Walks backwards from the chapter before the given one and returns the last exhibit of the
   * first earlier chapter that has any.
   */
  public ExhibitItem lastExhibitOf(Chapter chapter) {
    for (Chapter nextChapter = previousChapter(chapter); nextChapter != null; nextChapter = previousChapter(nextChapter)) {
      ParamBinder exhibitsArray = nextChapter.getExhibits();
      if (exhibitsArray.getIndex() > 0) {
        GraphNode exhibit = exhibitsArray.getValueAs(exhibitsArray.getIndex() - 1, GraphNode.class);
        return new ExhibitItem(exhibit, nextChapter.id);
      }
    }
    return null;
  }

  /**
   * prepareQuery gives the preceding exhibit in the same chapter; otherwise lastExhibitOf searches
   * the earlier chapters.
   */
  public ExhibitItem previousExhibit(ExhibitItem exhibit) {
    Chapter chapter = findChapter(exhibit.chapterId);
    if (chapter == null) {
      throw new AssertionError("Must find the chapter with the chapterId: " + exhibit.chapterId);
    }
    String id = chapter.getExhibits().describe(exhibit.node);
    if (id == null) {
      return null;
    }
    GraphNode node = chapter.getExhibits().prepareQuery(id);
    if (node != null) {
      return new ExhibitItem(node, chapter.id);
    } else {
      return lastExhibitOf(chapter);
    }
  }

  /**
   * Reads toc, then metadata, then language. Missing toc or metadata throws with a dump, while a
   * missing language defaults to Locale.US.
   */
  public Locale getLocale() throws ContentException {
    NamedKey tocSym = graph.findSymbol("toc");
    GraphNode tocNode = 
        graph.getRoot().getAs(tocSym, GraphNode.class);
    if (tocNode == null) {
      throw new ContentException("Must find toc\n" + graph.dumpToString(graph.getRoot()));
    }
    NamedKey metdataSym = graph.findSymbol("metadata");
    GraphNode metadataNode = tocNode.getAs(metdataSym, GraphNode.class);
    if (metadataNode == null) {
      throw new ContentException("Must find metadata\n" + graph.dumpToString(graph.getRoot()));
    }
    NamedKey languageSym = graph.findSymbol("language");
    String language = metadataNode.getAs(languageSym, String.class);
    if (language != null) {
      return new Locale(language);
    } else {
      return Locale.US;
    }
  }

  /**
   * Takes the first entry at each level: unit, then chapter, then exhibit. Returns null when no
   * first unit node comes back or the first unit has no "chapters" entry.
   */
  public ExhibitItem getFirstExhibit() throws ContentException {
    ParamBinder unitsArray = getUnits();
    GraphNode unitNode = unitsArray.getValueAs(0, GraphNode.class);
    if (unitNode != null) {
      Unit unit = new Unit(unitNode);
      ParamBinder chapters = unit.getChapters();
      if (chapters == null) {
        return null;
      }
      Chapter chapter = new Chapter(chapters.getValueAs(0, GraphNode.class), unit.unitId);
      // Assumes the first chapter and first exhibit exist, and getExhibits throws if that chapter
      // lacks "exhibits".
      return new ExhibitItem(chapter.getExhibits().getValueAs(0, GraphNode.class), chapter.id);
    }
    return null;
  }

  /**
   * Each missing level of toc, spine and units throws a ContentException that dumps the nearest
   * existing node, so nextUnit, previousUnit and getFirstExhibit share these failure cases.
   */
  public ParamBinder getUnits() throws ContentException {
    NamedKey tocSym = graph.findSymbol("toc");
    GraphNode tocNode = graph.getRoot().getAs(tocSym, GraphNode.class);
    if (tocNode == null) {
      throw new ContentException("Must find toc\n" + graph.dumpToString(graph.getRoot()));
    }
    NamedKey spineSym = graph.findSymbol("spine");
    GraphNode spineNode = tocNode.getAs(spineSym, GraphNode.class);
    if (spineNode == null) {
      throw new ContentException("Must find spine\n" + graph.dumpToString(tocNode));
    }
    NamedKey unitsSym = graph.findSymbol("units");
    GraphNode unitsNode = spineNode.getAs(unitsSym, GraphNode.class);
    if (unitsNode == null) {
      throw new ContentException("Must find units\n" + graph.dumpToString(spineNode));
    }
    return unitsNode.newArrayBuilder();
  }
}
