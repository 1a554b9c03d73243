/*
 * Runs one of two background jobs chosen by kind, through the onPreExecute, doInBackground,
 * onProgressUpdate and onPostExecute hooks. Kind 0 reads a project archive from a file path while
 * an indeterminate progress dialog shows each step, and returns the filled Project or null on
 * failure. Kind 1 brings a project's datasets in line with a given list and resets the grid
 * layer's two surfaces, while AppRuntime shows status under the key "s1.c". The untyped fields
 * target, first and second hold different objects per kind, so every hook switches on kind before
 * casting them.
 */
package app.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dratalia.smartdirt.SmartDirtActivity;
import com.dratalia.smartdirt.SmartDirtAlignmentActivity;

import archive.ZipArchive;
import app.model.Dataset;
import app.model.GridLayer;
import app.model.IsopachGrid;
import progress.ProgressListener;
import app.project.Project;
import app.runtime.AppRuntime;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.zip.ZipEntry;

public final class ProjectTask extends BaseTask implements ProgressListener {
	/**
	 * 0 from the project constructor, 1 from the dataset list constructor; each hook's default
	 * branch serves kind 1.
	 */
	public final int kind;
	/**
	 * Kind 0: the final loaded message; kind 1: a copy of the dataset list, whose entries 0 and 1
	 * are also held in first and second.
	 */
	public final Serializable payload;
	/**
	 * Held weakly so the task alone does not keep the activity from being collected.
	 */
	public final WeakReference contextRef;
	/**
	 * The Project being loaded (kind 0) or the AppRuntime singleton (kind 1); kind 0 sets it to
	 * null on failure.
	 */
	public Object target;
	/**
	 * Kind 0: the ZipArchive made in doInBackground; kind 1: the first listed dataset.
	 */
	public Object first;
	/**
	 * Kind 0: the ProgressDialog made in onPreExecute; kind 1: the second listed dataset, null for
	 * shorter lists.
	 */
	public Object second;

public ProjectTask (SmartDirtAlignmentActivity mainActivityRef, Project project)
{
	super(1600);
	this.kind = 0;
	this.contextRef = new WeakReference(mainActivityRef);
	this.payload = ((Context)contextRef.get()).getResources().getString(R.string.project_loaded);
	this.target = project;
}

public ProjectTask(SmartDirtActivity mainActivityRef, ArrayList<Dataset> loaded) {
	super(101);
	this.kind = 1;
	// A copy, so later changes to the caller's list do not alter which datasets reconciliation
	// keeps.
	this.payload = new ArrayList<Dataset>();
	this.contextRef = new WeakReference(mainActivityRef);
	this.target = AppRuntime.getInstance();
	((ArrayList)this.payload).addAll(loaded);
	int size = loaded.size();
	if (size > 0) {
		this.first = loaded.get(0);
	}

	if (size > 1) {
		this.second = loaded.get(1);
	}

}

/**
 * Removes old surfaces missing from the list, opens unloaded listed datasets, stores the new
 * surfaces and rebuilds drawable lines; errors go to error and the log instead of being thrown,
 * and the runtime status is finished in every case.
 */
public void reconcileLines(Project targetProject) {
	Reference owner = this.contextRef;
	AppRuntime runtime = (AppRuntime)this.target;
	IsopachGrid ig = targetProject.gridLayer.isopach;
	Dataset inputData = (Dataset)this.first;
	Dataset inputKey = (Dataset)this.second;
	boolean unchanged = false;
	// E.g. grids named "A" and "B" with inputs named "A" and "B" give true, so the key below is
	// not reopened.
	if (ig != null && inputData != null && inputKey != null && ig.firstGrid != null && ig.secondGrid != null) {
		unchanged = ig.secondGrid.name.equals(inputKey.name) && ig.firstGrid.name.equals(inputData.name);
	}

	try {
		runtime.start("s1.c", text(owner, R.string.aligning));
		GridLayer layer = targetProject.gridLayer;
		Dataset previousData = layer.firstDataset;
		Dataset previousKey = layer.secondDataset;
		ArrayList datasets = (ArrayList)this.payload;
		// contains uses equals, so a previous surface still anywhere in the list stays loaded;
		// type 4 datasets are never removed here.
		if (previousKey != null && !datasets.contains(previousKey) && previousKey.type != 4) {
			previousKey.unload();
			targetProject.removeDataset(previousKey);
		}

		if (previousData != null && !datasets.contains(previousData) && previousData.type != 4) {
			previousData.unload();
			targetProject.removeDataset(previousData);
		}

		if (inputData != null && !inputData.loaded) {
			targetProject.openDataset(inputData.name);
			targetProject.gridLayer.select(null);
		}

// unchanged true if nothing has changed (if input data names and key name are as in ig name fields)
		if (inputKey != null && !inputKey.loaded && !unchanged) {
			targetProject.openDataset(inputKey.name);
			targetProject.gridLayer.select(null);
		}

		// Starts at 2 because entries 0 and 1 are the surfaces handled above.
		for(int index = 2; index < datasets.size(); ++index) {
			Dataset dataset = (Dataset)datasets.get(index);
			if (!dataset.loaded) {
				int type = dataset.type;
				String name = dataset.name;
				// Type 10 datasets open as nested with a null parent.
				if (type == 10) {
					targetProject.openNestedDataset(null, name);
				} else {
					targetProject.openDataset(name);
				}
			}
		}

		targetProject.gridsChanged = false;
		// Compares references, so a different object with the same name still counts as a change.
		if (inputData != previousData || inputKey != previousKey) {
			targetProject.gridsChanged = true;
		}

		// Read before the surfaces are replaced and written back after, so activeDataset keeps its
		// value.
		Dataset active = targetProject.activeDataset;
		GridLayer current = targetProject.gridLayer;
		current.firstDataset = inputData;
		current.secondDataset = inputKey;
		targetProject.activeDataset = active;
		targetProject.notifyChanged(0);
		targetProject.notifyChanged(7);
		IsopachGrid isopach = current.isopach;
		if (isopach != null) {
			isopach.setSurfaces(inputData, inputKey);
		}

		targetProject.buildDrawableLines();
	} catch (Exception ex) {
		this.error = ex;
		Log.e("s1.c", text(owner, R.string.error_reconciling_datasets), ex);
	} finally {
		runtime.finish("s1.c");
	}
}

private final void clearState() {
}

@Override
public final void reportProgress(String message) {
	switch (this.kind) {
		case 0 -> this.publishProgress(new String[]{message});
		default -> this.publishProgress(new String[]{message});
	}
}

@Override
public final Object doInBackground(Object[] values) {
	switch (this.kind) {
		case 0 -> {
			String path = ((String[])values)[0];

			try {
				this.first = new ZipArchive(new File(path));
				((ZipArchive)this.first).progressListener = this;
				// Holds the project's monitor for the whole read, so code synchronizing on it sees
				// no half-filled project.
				synchronized(this.target) {
					ZipArchive archive = (ZipArchive)this.first;
					Project project = (Project)this.target;
					// A cancelled archive skips reading, yet lines are still built and the project
					// returned.
					if (!archive.cancelled) {
						archive.readInfo(archive.zipFile.getEntry("Info.txt"));
						archive.readInto(project);
						// Benchmarks.bin and Recover.bin are optional and read only when present.
						ZipEntry benchmarks = archive.zipFile.getEntry("Benchmarks.bin");
						if (benchmarks != null) {
							archive.readBenchmarks(benchmarks, project);
						}
						ZipEntry recovery = archive.zipFile.getEntry("Recover.bin");
						if (recovery != null) {
							archive.readRecovery(recovery, project);
						}
						project.afterLoad();
					}
				}

				this.publishProgress(new String[]{"Building drawable lines"});
				((Project)this.target).buildDrawableLines();
				this.publishProgress(new String[]{(String)this.payload});
			} catch (Exception ex) {
				// Makes the result passed to onPostExecute null.
				this.target = null;
				this.error = ex;
				Log.e("s1.c", "Error reading file ".concat(path == null ? "Null File" : path), ex);
			}

			return (Project)this.target;
		}
		default -> {
			Reference owner = this.contextRef;
			AppRuntime runtime = (AppRuntime)this.target;
			Project inputProject = ((Project[])values)[0];

			try {
				// The project reports progress through reportProgress while reconciling.
				inputProject.progressListener = this;
				runtime.start("s1.c", text(owner, R.string.updating_datasets));
				reconcileLines(inputProject);
				inputProject.progressListener = null;
			} catch (Throwable ex) {
				this.error = ex;
				Log.e("s1.c", text(owner, R.string.error_reconciling_datasets), ex);
			} finally {
				runtime.finish("s1.c");
			}

			return null;
		}
	}
}

@Override
public final void onProgressUpdate(Object[] values) {
	switch (this.kind) {
		case 0 -> {
			String progress = ((String[])values)[0];
			((ProgressDialog)this.second).setMessage(progress);
		}
		default -> {
			// Each message is prefixed and shown by restarting the runtime status under the same
			// key.
			String message = ((String[])values)[0];
			String progress =
					text(contextRef, R.string.datasets_progress) + message;
			((AppRuntime)this.target).start("s1.c", progress);
		}
	}
}

@Override
public final void onPreExecute() {
	switch (this.kind) {
		case 0 -> {
			this.second = new ProgressDialog((Context)this.contextRef.get());
			((ProgressDialog)this.second).setIndeterminate(true);
			((ProgressDialog)this.second).setMessage(((Context)this.contextRef.get()).getResources().getString(R.string.project_opening));
			((ProgressDialog)this.second).show();
		}
		default -> {
		}
	}
}

@Override
public final void onPostExecute(Object result) {
	switch (this.kind) {
		case 0 -> {
			super.onPostExecute(result);

			// A dismiss failure is only logged, so post-execution still completes.
			try {
				((ProgressDialog)this.second).dismiss();
			} catch (Throwable ex) {
				Log.w("s1.c", "Progress dismiss exception occurred, ignored.", ex);
			}
		}
		default -> {
			super.onPostExecute(result);
			((AppRuntime)this.target).finish("s1.c");
		}
	}
}
}
