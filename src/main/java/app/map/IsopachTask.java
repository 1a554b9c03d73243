/*
 * Runs one of three background jobs on a project, chosen by which constructor built the task. The
 * first constructor selects zone detection: it finds the coordinate zone for a map center, builds
 * a projection string from a bundled EPSG table and centers the project's origin, grid and extent
 * on the projected point. The second loads datasets and can add sample rows to them, and the third
 * builds an isopach grid. The untyped fields state and payload mean different things in each mode.
 * Status reaches the progress display through reportStatus, publishProgress and onProgressUpdate.
 */
package app.map;

import geometry.AlignResult;
import app.model.Dataset;
import geometry.Extent;
import app.model.GeoPoint;
import app.model.GridLayer;
import app.model.IsopachGrid;
import app.model.IsopachInput;
import geometry.MapPoint;
import app.model.ProjZone;

import android.content.Context;
import android.util.Log;

import app.epsg.EpsgTable;

import app.cache.AppStorage;

import app.controller.MapController;

import app.transform.ProgressCallback;

import app.sampling.Layer;
import app.sampling.SampleRow;

import com.dratalia.geometry.NativeProj4;

import app.main.MainActivity;

import app.project.Project;

import app.runtime.AppRuntime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Background work for a {@link Project}.
 *
 * <p>Mode {@code 0} – loads the project's datasets and, when requested,
 *    builds a {@code Layer} and {@code SampleRow} for each dataset and adds
 *    the rows to the project.</p>
 *
 * <p>Mode {@code 1} – builds the isopach grid of the stockpile.</p>
 *
 * <p>Mode {@code 2} – finds the coordinate zone for a map center, sets up the
 *    project's projection, origin, grid and extent around it.</p>
 */
public final class IsopachTask extends BaseTask implements ProgressCallback {

	/** Selects which body {@link #doInBackground(Object[])} runs. */
	public final int mode;

	/** Weak reference to the owning activity or controller. */
	public WeakReference contextRef;

	/**
	 * The {@link Project} in use.
	 */
	public Project project;

	/**
	 * Mode {@code 0}: whether sample rows are built for the loaded datasets.
	 * Mode {@code 1}: the progress runtime.
	 * Mode {@code 2}: the projected map center.
	 */
	public Object state;

	/**
	 * Mode {@code 0}: the calling class name, used for log tags.
	 * Mode {@code 1}: the isopach input.
	 * Mode {@code 2}: a copy of the map center.
	 */
	public Object payload;

	/**
	 * Mode 2 constructor: detect the EPSG zone for a map center.
	 *
	 * @param type The task type handed to {@link BaseTask}.
	 */
	public IsopachTask( int type ) {
		// This constructor sets neither project nor contextRef, so the caller must assign both
		// before execution because the default branch dereferences them.
		super( type );
		mode = 2;
	}

	/**
	 * Construct an IsopachTask.
	 * @param context The activity.
	 * @param proj The project.
	 */
	public IsopachTask( MainActivity context, Project proj ) {
		super( 0x10 );

		mode = 0;

		payload = IsopachTask.class.getName();
		state = Boolean.FALSE;
		contextRef = new WeakReference( context );
		project = proj;
	}

	/**
	 * Mode-1 constructor: builds the isopach again in the background.
	 *
	 * @param context The controller used for context.
	 */
	public IsopachTask( MapController context ) {
		super( 0x67 );

		mode = 1;

		contextRef = new WeakReference( context );
		state = AppRuntime.getInstance();
	}

	private final void doNothing() {}

	@Override
	public final Object doInBackground( Object[] params ) {

		// Any mode other than 0 or 1 runs the default branch, which is the zone detection used by
		// mode 2.
		switch (mode) {
			default: {
				GeoPoint center = ((GeoPoint[]) params)[0];
				payload = new GeoPoint( center );

				EpsgTable table = new EpsgTable( 20, false );
				ArrayList zones = EpsgTable.loadZones( (Context)contextRef.get() );

				// The center is stored in radians, but the native initializer and projectPoint are
				// given degrees.
				double lat = Math.toDegrees( center.latitude );
				double lon = Math.toDegrees( center.longitude );

				String storagePath = null;
				try {
					storagePath = AppStorage.dir().getCanonicalPath();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}

				String shapePath = storagePath + "/spcszn83.shp";
				project.proj = new NativeProj4();
				// The rest of the branch runs only when the native initializer returns a positive
				// value; otherwise nothing is projected.
				if ( project.proj.Initialize( lat, lon, shapePath ) > 0 ) {

					// This is a linear search for the zone whose zoneId equals the native zoneID,
					// and the first match wins. If nothing matches, state is never assigned here
					// and its earlier value is returned.
					int zoneNo = 0;
					if ( project.proj != null ) {
						zoneNo = project.proj.zoneID;
					}
					ProjZone zone = null;
					Iterator it = zones.iterator();
					while ( it.hasNext() ) {
						ProjZone candidate = (ProjZone)it.next();
						if ( zoneNo == candidate.zoneId ) {
							zone = candidate;
							break;
						}
					}

					if ( zone != null ) {
						Context context = (Context)contextRef.get();
						// The project's useFirst flag picks which of the zone's two authority
						// codes is looked up.
						int authority = project.useFirst ? zone.firstCode : zone.secondCode;

						// The first pass reads only the header. It strips quotes and splits with
						// limit -1 so trailing empty columns are kept, for example "A","B", gives
						// three names.
						try ( InputStream is = context.getResources().openRawResource( R.raw.coordsys );
								BufferedReader br = new BufferedReader( new InputStreamReader( is ) ) ) {
							String names = br.readLine();
							if ( names != null ) {
								table.columns = names.replace( "\"", "" ).split( ",", -1 );
							}
						} catch (IOException ioex) {
							Log.e( "v1.b", "Error getting column names", ioex );
						}

						String wkt = null;
						String[] columnNames = (String[])table.columns;
						if ( columnNames != null ) {
							// The resource is opened again so the data rows can be scanned from
							// the top. The header is skipped and line then holds the first data
							// row.
							try ( InputStream is = context.getResources().openRawResource( R.raw.coordsys );
									BufferedReader br = new BufferedReader( new InputStreamReader( is ) ) ) {
								String line = br.readLine();
								if ( line != null ) {
									line = br.readLine();
								}

								int codeIndex = table.columnIndex( "COORD_REF_SYS_CODE" );
								// Locale.ROOT keeps the digits ASCII, so an authority of 1234 is
								// matched against the string "1234" in the code column.
								String wanted = String.format( Locale.ROOT, "%d", Integer.valueOf( authority ) );

								while ( line != null && codeIndex > -1 ) {
									String[] values = line.replace( "\"", "" ).split( ",", -1 );
									if ( values[codeIndex].equalsIgnoreCase( wanted ) ) {
										table.row = values;
										break;
									}

									line = br.readLine();
								}

								// a line is only left over when a matching row was found
								if ( line != null && codeIndex > -1 ) {
									// The table's method code is mapped to a smaller number, for
									// example 9807 becomes 1 and 9802 becomes 8. Only 1, 3 and 8
									// produce a string in the switch below; other values leave wkt
									// null.
									int method = Integer.parseInt( table.value( "COORD_OP_METHOD_CODE" ) );
									switch (method) {
										case 1024:
										case 9804:
										case 9805:
										case 9841:
											method = 7;
											break;
										case 9801:
											method = 9;
											break;
										case 9802:
										case 9803:
											method = 8;
											break;
										case 9806:
											method = 18;
											break;
										case 9807:
											method = 1;
											break;
										case 9808:
											method = 27;
											break;
										case 9809:
											method = 16;
											break;
										case 9810:
											method = 15;
											break;
										case 9811:
											method = 26;
											break;
										case 9812:
											method = 3;
											break;
										case 9813:
											method = 4;
											break;
										case 9814:
											method = 5;
											break;
										case 9815:
											method = 9815;
											break;
										case 9816:
											method = 32767;
											break;
										case 9818:
											method = 22;
											break;
										case 9820:
										case 1027:
											method = 10;
											break;
										case 9822:
											method = 11;
											break;
										case 9829:
											method = 15;
											break;
										case 9834:
											method = 28;
											break;
										case 9842:
										case 1028:
										case 1029:
											method = 17;
											break;
										case 9823:
											method = 17;
											break;
										default:
											break;
									}

									// The unit defaults to metres. A UOM_CODE of 9002 gives "ft",
									// 9003 gives "us-ft", and any other code keeps "m".
									String units = "m";
									String unit = "m";
									int unitColumn = table.columnIndex( "UOM_CODE" );
									if ( unitColumn >= 0 && unitColumn < ((String[])table.row).length ) {
										switch (Integer.parseInt( ((String[])table.row)[unitColumn] )) {
											case 9002:
												unit = "ft";
												break;
											case 9003:
												unit = "us-ft";
												break;
											default:
												unit = units;
										}
									}

									// Each case picks its own parameter columns. Angles and scale
									// factors go through parseNumber or parseDouble, while offsets
									// go through toMeters with their own UOM column before being
									// formatted into the string.
									switch (method) {
										case 1:
											wkt = String.format( Locale.ROOT,
													"+proj=tmerc +lat_0=%f +lon_0=%f +k=%f +x_0=%f +y_0=%f +ellps=GRS80 +datum=NAD83 +units=%s +no_defs",
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_1" ) ) ),
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_2" ) ) ),
													Double.valueOf( Double.parseDouble( table.value( "PARAMETER_VALUE_3" ) ) ),
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_4" ) ), table.value( "PARAMETER_UOM_4" ) ) ),
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_5" ) ), table.value( "PARAMETER_UOM_5" ) ) ),
													unit );
											break;
										case 3:
											wkt = String.format( Locale.ROOT,
													"+proj=omerc +lat_0=%f +lonc=%f +alpha=%f +k=%f +x_0=%f +y_0=%f +ellps=GRS80 +datum=NAD83 +units=%s +no_defs",
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_1" ) ), table.value( "PARAMETER_UOM_1" ) ) ),
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_2" ) ), table.value( "PARAMETER_UOM_2" ) ) ),
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_3" ) ) ),
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_4" ) ) ),
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_6" ) ), table.value( "PARAMETER_UOM_6" ) ) ),
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_7" ) ), table.value( "PARAMETER_UOM_7" ) ) ),
													unit );
											break;
										case 8:
											wkt = String.format( Locale.ROOT,
													"+proj=lcc +lat_1=%f +lat_2=%f +lat_0=%f +lon_0=%f +x_0=%f +y_0=%f +ellps=GRS80 +datum=NAD83 +units=%s +no_defs",
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_3" ) ) ),
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_4" ) ) ),
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_1" ) ) ),
													Double.valueOf( EpsgTable.parseNumber( table.value( "PARAMETER_VALUE_2" ) ) ),
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_5" ) ), table.value( "PARAMETER_UOM_5" ) ) ),
													Double.valueOf( EpsgTable.toMeters( Double.parseDouble( table.value( "PARAMETER_VALUE_6" ) ), table.value( "PARAMETER_UOM_6" ) ) ),
													unit );
											break;
										default:
									}
								}
							} catch (IOException ioex) {
								Log.e( "v1.b", "Error finding EPSG row", ioex );
							}
						}

						// A fresh native instance replaces the one used for zone lookup. It must
						// be initialized from the built string before projectPoint runs, so that
						// the point is projected in the new system.
						project.proj = new NativeProj4();
						project.proj.InitializeString( wkt );
						// The projected point is kept in state and is also read as the extent
						// center below. It is cast both as MapPoint and as AlignResult.
						state = project.projectPoint( lat, lon );
						MapPoint origin = (MapPoint)state;
						project.originX = origin.x;
						project.originY = origin.y;
						project.viewState.dirty = false;

						GridLayer grid = project.grid;
						// The grid spans 1000 units on each side of the origin. Both bounds are
						// set before rebuild so the rebuild sees the whole square.
						grid.lowerBound = new AlignResult( origin.x - 1000.0, origin.y - 1000.0, 100.0 );
						grid.upperBound = new AlignResult( origin.x + 1000.0, origin.y + 1000.0, 100.0 );
						grid.rebuild();

						Extent extent = new Extent();
						AlignResult mid = (AlignResult)state;
						// The extent matches the grid square. setExtent is called before refresh
						// so the refresh uses the new bounds.
						extent.min = new AlignResult( mid.x - 1000.0, mid.y - 1000.0, 100.0 );
						extent.max = new AlignResult( mid.x + 1000.0, mid.y + 1000.0, 100.0 );
						project.setExtent( extent );
						project.refresh();
					}
				}

				// The zone list, project and context are dropped so the finished task holds no
				// reference to them.
				zones.clear();
				project = null;
				contextRef = null;
				return (AlignResult)state;
			}
			case 1: {
				Project[] projects = (Project[])params;
				AppRuntime progress = (AppRuntime)state;

				try {
					project = projects[0];
					// Registering the task lets the project call reportStatus while it works. The
					// finally block always clears this registration, even on error.
					project.task = this;

					progress.start( "STOCKPILEISOPACH", text( contextRef, R.string.standby_isopach ) );

					IsopachInput wrapper = (IsopachInput)payload;
					// The grid is created from the source only on the first run; later runs reuse
					// it. setRange must come before compute so the new depth limits apply.
					if (wrapper.grid == null) {
						wrapper.grid = new IsopachGrid( wrapper.source );
					}
					wrapper.grid.setRange( wrapper.minDepth, wrapper.maxDepth );
					wrapper.grid.compute();
				} catch (Throwable error) {
					this.error = error;
					Log.e( "s1.d", "Error building the Isopach", error );
				} finally {
					if (project != null) {
						project.task = null;
					}
					progress.finish( "STOCKPILEISOPACH" );
				}

				return project;
			}
			case 0: {
				try {
					// hold the project while its datasets are processed
					synchronized( project ) {
						// Passing this task lets the project report status while it gathers
						// datasets. The lock on project keeps other code that locks it out until
						// every row has been added.
						ArrayList<Dataset> datasets = project.datasetsFor( this );
						int count = datasets.size();
						if ( count > 0 ) {
							// Rows are built only when state is Boolean.TRUE and the project has a
							// sampler; the constructor starts state at FALSE.
							if ( (boolean)state && project.sampler != null ) {
								for ( int d = 0; d < count; d++ ) {
									Dataset dataset = datasets.get( d );
									Layer layer = project.sampler.layerFor( dataset );
									SampleRow row = project.sampler.sampleRow( dataset, layer, Boolean.TRUE );
									project.addRow( row );
								}
							}
						}
					}
				} catch (Throwable error) {
					this.error = error;
					// payload holds the class name, so errors are logged under that tag together
					// with the project's description.
					Log.e( (String)payload, text( contextRef, R.string.error_loading_tiledata ) + project.describe(), error );
				}

				// The project is returned to onPostExecute while the field is cleared, so the task
				// does not keep it.
				Project loaded = project;
				project = null;
				return loaded;
			}
		}
	}

	@Override
	public void onPostExecute( Object result ) {
		// In mode 1 the isopach progress key is finished again after the base handling.
		if ( mode == 1 ) {
			super.onPostExecute( result );
			((AppRuntime)state).finish( "STOCKPILEISOPACH" );
		} else {
			super.onPostExecute( result );
		}
	}

	@Override
	public void onPreExecute () {

		// Mode 1 skips the base class's pre-execute step; the other modes keep it.
		if (mode != 1) {
			super.onPreExecute();
		}
	}

	@Override
	public void onProgressUpdate( Object[] progress ) {

		if (mode == 1) {
			// Only the first element is used, so the status "50%" is shown as "Isopach: 50%" under
			// the isopach progress key.
			String message = "Isopach: " + ((String[])progress)[0];
			((AppRuntime)state).start( "STOCKPILEISOPACH", message);
		} else {
			super.onProgressUpdate( progress );
		}
	}

	/**
	 * Publish a progress message.
	 *
	 * @param message The status text.
	 */
	@Override
	public void reportStatus( String message ) {

		// Both modes publish the message as a one-element array, which onProgressUpdate reads at
		// index 0.
		switch (mode) {
			case 0:
				publishProgress( new String[] {message} );
				break;
			default:
				this.publishProgress( new String[] {message} );
				break;
		}
	}

}
