package app.search;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.SimpleFieldComparator;
import org.apache.lucene.util.BytesRef;

/**
 * Lucene sort comparator that orders hits by figure type. It reads bytes from a binary doc-values
 * field and maps them through FIGURE_TYPE_CODES to a fixed integer rank. Missing, empty or
 * unlisted types rank 0, so in ascending order they come before every listed type. The collector
 * must call doSetNextReader for each segment before any doc-based call. After that, values caches
 * ranks per queue slot, and bottomValue and topValue hold the ranks set through setBottom and
 * setTopValue.
 */
public final class FigureTypeComparator extends SimpleFieldComparator<Integer> {
	public final int[] values;
	public int bottomValue;
	public int topValue;
	public final String field;
	public BinaryDocValues docValues;
	
	public static Map<BytesRef, Integer> FIGURE_TYPE_CODES = new HashMap<>();
	static {
		FIGURE_TYPE_CODES.put(new BytesRef("videofigure"), 1);
		FIGURE_TYPE_CODES.put(new BytesRef("imagefigure"), 2);
		FIGURE_TYPE_CODES.put(new BytesRef("multifigure"), 3);
		FIGURE_TYPE_CODES.put(new BytesRef("layeredfigure"), 4);
		FIGURE_TYPE_CODES.put(new BytesRef("audiofigure"), 5);
		FIGURE_TYPE_CODES.put(new BytesRef("html"), 6);
		FIGURE_TYPE_CODES.put(new BytesRef("assessment"), 7);
		FIGURE_TYPE_CODES.put(new BytesRef("guidedtour"), 8);
		FIGURE_TYPE_CODES.put(new BytesRef("slidedtour"), 9);
		FIGURE_TYPE_CODES.put(new BytesRef("sliderfigure"), 10);
		FIGURE_TYPE_CODES.put(new BytesRef("modelfigure"), 11);
		FIGURE_TYPE_CODES.put(new BytesRef("molecule"), 12);
		FIGURE_TYPE_CODES.put(new BytesRef("hotspotfigure"), 13);
		FIGURE_TYPE_CODES.put(new BytesRef("webfigure"), 14);
  	}

	/** Creates a comparator for the field in the given index.
	 *
	 * @param numHits Number of top results to cache.
	 * @param field Binary field name.
	 */
	public FigureTypeComparator(int numHits, String field) {
		this.field = field;
		// One rank per queue slot, numHits slots in all.
		this.values = new int[numHits];
	}

	public static int figureTypeCode(BytesRef exhibitTypeValue) {
		if (exhibitTypeValue == null || exhibitTypeValue.length == 0) {
			return 0;
		}
		// BytesRef compares and hashes by byte content, so bytes read from doc values match keys
		// built from strings.
		Integer code = FIGURE_TYPE_CODES.get(exhibitTypeValue);
		if (code == null) {
			return 0;
		}
		return code;
	}

	@Override
	public int compare(int slot1, int slot2) {
		return Integer.compare(values[slot1], values[slot2]);
	}

	@Override
	public int compareBottom(int doc) throws IOException {
		BytesRef exhibitTypeValue = docValues.get(doc);
		int docValue = figureTypeCode(exhibitTypeValue);
		// A positive result means the doc outranks the current bottom in ascending order. For
		// example, a bottom of imagefigure (2) against a videofigure doc (1) gives compare(2,1) =
		// 1.
		return Integer.compare(bottomValue, docValue);
	}

	@Override
	public int compareTop(int doc) throws IOException {
		BytesRef exhibitTypeValue = docValues.get(doc);
		int docValue = figureTypeCode(exhibitTypeValue);
		return Integer.compare(topValue, docValue);
	}

	@Override
	public void copy(int slot, int doc) throws IOException {
		BytesRef exhibitTypeValue = docValues.get(doc);
		values[slot] = figureTypeCode(exhibitTypeValue);
	}

	@Override
	public void doSetNextReader(LeafReaderContext context)
			throws IOException {
		// Replaces the doc values for each new segment, since doc ids passed afterward are
		// relative to that segment.
		docValues = DocValues.getBinary(context.reader(), field);
	}

	@Override
	public void setBottom(final int bottom) {
		this.bottomValue = values[bottom];
	}

	@Override
	public void setTopValue(Integer value) {
		this.topValue = value;
	}

	@Override
	public Integer value(int slot) {
		return Integer.valueOf(values[slot]);
	}
}
