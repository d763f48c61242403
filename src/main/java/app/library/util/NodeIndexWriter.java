/*
 * Builds, and later reads back, a per-book text file named "html-node-indices" that maps HTML
 * element ids to their order of appearance. reindexExhibits walks a chapter's exhibit graph and
 * resolves each exhibit to a local file. It opens that file through HtmlUtils and passes the
 * stream to indexHtmlNodes, which SAX-parses it and appends "id,index" lines through the shared
 * writer field. readNodeIndices parses those lines back into a map. Each indexHtmlNodes call
 * replaces the writer field, so overlapping calls on one instance would redirect each other's
 * output.
 */
package app.library.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.utils.HtmlUtils;

import app.bundle.sync.BundleFile;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.graph.GraphNode;
import app.graph.ParamBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes node id->integer indices to a file. Traverses a book's html to check for ids and indexes them in order.
 */
public class NodeIndexWriter {
    public static final String TAG = NodeIndexWriter.class.getSimpleName();

    /**
     * Supplies each book's content directory and the navigator used to find its exhibits.
     */
    public ContentBundle bookStorage;

    // Write the node index using a SAX parser
    public PrintWriter writer;

    public NodeIndexWriter(ContentBundle bookStorage) {
        this.bookStorage = bookStorage;
    }

    /**
     * True if a content directory exists for this book.
     */
    public boolean hasBook(String bookId) {
        File bookHtmlDir = bookStorage.getContentFile(bookId);
        return bookHtmlDir.exists();
    }

    /**
     * The class is inner, not static, so it can reach the enclosing writer. Its counter starts at
     * 0 for each new handler, so numbering restarts for every exhibit file. Example: <div
     * id="a"><p><span id="b"> writes "a,0" and "b,1", and the p element uses no number.
     */
    public class IdIndexHandler extends DefaultHandler {
        public int nodeIndex;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts)
                throws SAXException {
            String id = atts.getValue("id");
            if (id != null) {
                writer.append(id + "," + this.nodeIndex++ + "\n");
            }
        }
    }

    public final void indexHtmlNodes(InputStream inputStream, File file)
            throws ParserConfigurationException, IOException, SAXException, NullPointerException {
        if (inputStream == null) {
            // No html to index; skip it.
            return;
        }

        // The index file sits in the given directory. FileWriter's append flag means each run adds
        // lines instead of replacing them. When an id repeats, readNodeIndices keeps the value
        // from the last line.
        File indexFile = new File(file, "html-node-indices");
        if (!indexFile.exists()) {
            indexFile.createNewFile();
        }
        writer = new PrintWriter(new FileWriter(indexFile, true));
        try {
            // The finally block closes, and so flushes, the writer even if parsing throws, keeping
            // any lines already written.
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new IdIndexHandler());
        } finally {
            writer.close();
        }
    }

    /**
     * Appends the html node indices of every exhibit in the book's chapter graph
     * to the book's index file.
     */
    public void reindexExhibits(String bookId, String placeholderId, String secondaryId) {
        final BookNavigator contentProvider = this.bookStorage.getContentAccessor();
        BookNavigator.Chapter chapter = contentProvider.findChapter(bookId);
        ParamBinder graph = chapter.getExhibits();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Reads each entry below graph.getIndex() as a GraphNode. A failure for one exhibit is
        // logged and recorded, and the loop continues with the next exhibit.
        for (int nodeIndex = 0; nodeIndex < graph.getIndex(); nodeIndex++) {
            GraphNode exhibitGraph = graph.getValueAs(nodeIndex, GraphNode.class);
            String exhibitId = contentProvider.new ExhibitItem(exhibitGraph, bookId).id;

            try {
                File bookHtmlDir = this.bookStorage.getContentFile(bookId);
                String exhibitHtmlUrl = HtmlUtils.findExhibitFileUri(bookHtmlDir, exhibitId);

                URI exhibitHtmlFileUri = new URI(exhibitHtmlUrl);
                String scheme = exhibitHtmlFileUri.getScheme();
                // Only file-scheme URIs are indexed, and other schemes are skipped. A URI with no
                // scheme makes getScheme return null, and the resulting NullPointerException is
                // caught below.
                if (scheme.equals("file")) {
                    File exhibitHtmlFile = new File(exhibitHtmlFileUri.getPath());

                    // found the file we should index
                    BundleFile bundleFile = new BundleFile(exhibitHtmlFile);
                    // If this returns null, indexHtmlNodes returns before creating the index file.
                    InputStream inputStream = HtmlUtils.openEncryptedFile(bundleFile, placeholderId, secondaryId, null);
                    try {
                        indexHtmlNodes(inputStream, bookHtmlDir);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "Exception reading file for exhibitId = " + exhibitId, e);
                crashlytics.recordException(e);
            } catch (XmlPullParserException ex) {
                Log.w(TAG, "Exception parsing HTML for exhibitId = " + exhibitId, ex);
                crashlytics.recordException(ex);
            } catch (ParserConfigurationException ex) {
                Log.w(TAG, "Parser configuration exception for exhibitId = " + exhibitId, ex);
                crashlytics.recordException(ex);
            } catch (SAXException ex) {
                Log.w(TAG, "SAX exception for exhibitId = " + exhibitId, ex);
                crashlytics.recordException(ex);
            } catch (URISyntaxException ex) {
                Log.w(TAG, "URI syntax exception for exhibitId = " + exhibitId, ex);
                crashlytics.recordException(ex);
            } catch (NullPointerException ex) {
                Log.w(TAG, "Null pointer exception for exhibitId = " + exhibitId, ex);
                crashlytics.recordException(ex);
            }
        }
    }

    /**
     * Reads and returns a map of node ids in this book and their corresponding index.
     */
    public Map<String, Integer> readNodeIndices(String bookId) throws IOException {
        Map<String, Integer> nodeIndices = new HashMap<String, Integer>();

        File bookHtmlDir = this.bookStorage.getContentFile(bookId);
        File indexFile = new File(bookHtmlDir, "html-node-indices");

        // A missing index file throws FileNotFoundException to the caller.
        FileReader inputStream = new FileReader(indexFile);
        BufferedReader in = new BufferedReader(inputStream);
        try {
            // parse the key-value pairs
            String idAndIndex;
            // Each line is split on commas, and its first two fields become key and value, so
            // "a,0" maps "a" to 0. A line without a comma throws ArrayIndexOutOfBoundsException,
            // and a non-numeric index throws NumberFormatException.
            while ((idAndIndex = in.readLine()) != null) {
                String[] pair = TextUtils.split(idAndIndex, ",");
                nodeIndices.put(pair[0], Integer.parseInt(pair[1]));
            }
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            in.close();
        }
        return nodeIndices;
    }

}
