package app.map;

import app.model.Dataset;

import android.util.Log;

import app.transform.ProgressCallback;

import app.project.LoadMode;
import app.project.Project;

import app.runtime.AppRuntime;

import app.main.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Background loading of a dataset's records for a {@link Project}.
 */

public final class DatasetTask extends BaseTask implements ProgressCallback {

	/** To publish status updates. */
	public final AppRuntime progress;
	/** Weak reference to the owner. */
	public final WeakReference contextRef;
	/** Selects the read: {@code NONE} reads the records, anything else
	 *  reads all records. */
	public LoadMode loadMode = LoadMode.OTHER;
	/** The key of the dataset to load. */
	public final String key;
	/** The {@link Dataset} that results. */
	public Dataset result;

	/**
	 * Construct a DatasetTask.
	 *
	 * @param context The MainActivity.
	 * @param key     The project key of the {@link Dataset} to be loaded.
	 */
	public DatasetTask( MainActivity context, String key ) {
		super( 0x10 );
		contextRef = new WeakReference( context );
		progress = AppRuntime.getInstance();
		this.key = key;
	}

	/**
	 * Update our progress dialog.
	 *
	 * @param message Status.
	 */
	@Override
	public final void reportStatus( String message ) {
		// The status text is appended to the loading prefix and replaces the current message under
		// the same key.
		message = text( contextRef, R.string.project_dialog_loading ) + message;
		progress.start( "s1.e", message );
	}

	/**
	 * Load the records.
	 *
	 * @param p The {@link Project} whose records we want.
	 */
	public final void loadRecords( Project p ) {
		progress.start( "s1.e", text( contextRef, R.string.standby_reading ) );
		try {
			// Only NONE uses readRecords. The default OTHER, like every other value, reads all
			// records.
			if ( loadMode == LoadMode.NONE ) {
				result = p.readRecords( this, key );
			} else {
				result = p.readAllRecords( this, key );
			}
			// This is cleared on success. A failure is stored in error and not rethrown, so
			// doInBackground still returns and result stays as it was.
			p.task = null;
		} catch (Throwable error) {
			this.error = error;
			Log.e( "s1.e", text( contextRef, R.string.error_reading_metadata ), error );
		} finally {
			progress.finish( "s1.e" );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object doInBackground( Object[] projects ) {
		Project p = ((Project[])projects)[0];
		try {
			// let the project call us back with status updates
			p.task = this;
			// loadRecords restarts the same key with its own message. The key is finished in
			// loadRecords, here, and again in onPostExecute.
			progress.start( "s1.e", text( contextRef, R.string.standby_generic ) );
			loadRecords( p );
		} catch (Throwable error) {
			// On a failure outside loadRecords, null is returned.
			result = null;
			p = null;
			this.error = error;
			Log.e( "s1.e", text( contextRef, R.string.error_reading_metadata ), error );
		} finally {
			if ( p != null ) {
				p.task = null;
			}
			progress.finish( "s1.e" );
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onPostExecute( Object d ) {
		super.onPostExecute( d );
		progress.finish( "s1.e" );
	}

}
