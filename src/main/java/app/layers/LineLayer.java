/*
 * Draws a caller-supplied list of points with no style, which leaves it always visible.
 */
package app.layers;

import geometry.AlignResult;

import java.util.ArrayList;
import java.util.List;

/** A layer of a project's points drawn as one line strip: a dataset's records, the recovered points or the grid. */
public class LineLayer extends DataLayer {
    public LineLayer(String name, List<AlignResult> points) {
        super(null, points);
        this.name = name;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<AlignResult> drawnPoints() {
        // Copied on each refresh; the source must be a List of AlignResult, or the cast fails at
        // this line.
        return new ArrayList<>((List<AlignResult>) source);
    }
}
