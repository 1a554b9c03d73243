/*
 * Background step of a progress tracker that solves each given model's alignment.
 */
package map;

import alignment.ProgressItem;
import alignment.ProgressTracker;
import model.ProjectModel;

/** Solves each model's alignment from its two ends in the background. */
public class AlignmentTask extends ProgressItem<ProjectModel> {
    public AlignmentTask(ProgressTracker tracker, String message) {
        super(tracker, message);
    }

    @Override
    protected Void doInBackground(ProjectModel... models) {
        for (ProjectModel model : models) {
            // solve's result is not checked, so a model whose ends cannot be solved still has
            // alignmentDirty cleared.
            model.alignmentTarget.solve();
            model.alignmentDirty = false;
        }
        return null;
    }
}
