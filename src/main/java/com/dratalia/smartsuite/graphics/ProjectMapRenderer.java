/*
 * Draws a project's map with OpenGL ES 1.x fixed-function calls. Each frame loads any missing
 * textures, rebuilds an orthographic projection from the project bounds and the view size, then
 * draws the visible, ready data layers and, if enabled, a textured marker at the current position.
 * Pan values are kept relative to the view state's offset, so setters subtract offsetX/offsetY and
 * getters add them back. Zoom, units per pixel and max zoom are written into the project's
 * ViewState, and setProject restores them from it. The layer list is filled by setProject and
 * updated by layerCreated/layerDeleted under layerLock, which onDrawFrame also holds while
 * drawing.
 */
package com.dratalia.smartsuite.graphics;

import geometry.AlignResult;
import geometry.Extent;
import geometry.MapPoint;
import app.layers.Placemark;
import display.DisplayUtil;
import display.ViewState;
import textures.TextureState;
import mapdata.MapContext;
import app.layers.DataLayer;
import app.layers.Layer;
import sorting.LayerComparator;
import app.common.AppSettings;
import appstate.ContextProvider;
import app.project.Project;
import projects.Project2;
import app.map.LoadTask;
import app.transform.MultiHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Objects;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 *  Renders the opened project map: its layers and the user location marker.
 */
public final class ProjectMapRenderer extends AbstractRenderWorker {
	/**
	 * Guards the placemark cache reset and the start of the reload task in onSurfaceCreated.
	 */
	public static final Object projectLock = new Object();
	public Project2 project;
	public Project map;
	public final ProjectGLView glView;

	/**
	 * Pan centre in map units minus the view state's offset; getCenter and getOrigin add the
	 * offset back.
	 */
	public double panX;
	public double panY;

	/**
	 * Map scale at Zoom 1.0
	 **/
	public double unitsPerPixel;

	/**
	 * Copied from the map heading each projection update while auto-pan is on; used only when
	 * north-up is off.
	 */
	public float bearing;

	/**
	 * Model-view scale; onZoom and setZoom keep it inside [minZoom, maxZoom], and updateProjection
	 * recomputes both limits every frame.
	 */
	public double m_zoom;
	public double minZoom;
	public double maxZoom;
	/**
	 * Step for onZoom: with 1.1, zoom goes 1.0, 1.1, 1.21 on successive zoom-ins.
	 */
	public double zoomFactor;

	public int viewWidth;
	public int viewHeight;

	/**
	 * Shared by the drawing thread and the layer callbacks so the list is not changed while it is
	 * iterated.
	 */
	public static final Object layerLock = new Object();
	public final ArrayList<Layer> layers;

	public final TextureState textureState;

	public int userLocationTextureId = R.drawable.pink;

	public ProjectMapRenderer(Context context, ProjectGLView view) {
		super(context);
		glView = view;

		m_zoom = 1.0;
		zoomFactor = 1.1;
		maxZoom = 10.0;
		minZoom = 0.0005;

		layers = new ArrayList<>();
		// The constructor fails at once if the shared texture state has not been set.
		textureState = Objects.requireNonNull(ContextProvider.m_gc);
	}

	/**
	 * Before onSurfaceChanged both sizes are 0, so this is 0.0/0.0 = NaN; every comparison in
	 * updateProjection is then false and the square-view branch is taken.
	 */
	public final double getAspectRatio() {
		return (double) viewWidth / (double) viewHeight;
	}

	@Override
	public final void setUserLocationTextureID(int resId) {
		userLocationTextureId = resId;
	}

	/**
	 * Draw a layer if it is visible, ready and of a drawable type.
	 *
	 * @param gl GL10
	 * @param layer The layer to draw.
	 */
	public final void drawLayer(GL10 gl, Layer layer) {
		// Any Layer that is not a DataLayer throws ClassCastException here; onDrawFrame's
		// per-layer catch logs it and goes on.
		final int type = layer.getType();

		DataLayer dataLayer = (DataLayer) layer;
		if (dataLayer.isVisible() && (type == 3 || type == 1) && dataLayer.isReady()) {
			try {
				// Holds the DataLayer lock so layer data is not altered mid-draw; a
				// ConcurrentModificationException only skips this layer for one frame.
				synchronized (DataLayer.lock) {
					Objects.requireNonNull(textureState).draw(gl, layer, unitsPerPixel, m_zoom);
				}
			} catch (ConcurrentModificationException e) {
				Log.e("com.dratalia.smartsuite.graphics.h", "Concurrent modification exception for layer: " + layer.getName(), e);
			}
		}
	}

	/**
	 * Draw the user location in this renderer's Project
	 *
	 * @param gl OpenGL context
	 * @param pos Reference point
	 * @param heading the current heading, in degrees.
	 */
	public final void drawUserLocation(GL10 gl, @NonNull AlignResult pos, double heading) {
		final TextureState ts = Objects.requireNonNull(textureState);
		final MapContext map = this.map;
		// Half-size of the marker in map units: 30 dp in pixels times units per pixel, over zoom.
		// With 0.5 units/px, 60 px and zoom 2, locsz = 0.5 × 60 / 2 = 15.
		final float locsz = (float) (unitsPerPixel * DisplayUtil.dpToPx(m_context, 30) / m_zoom);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 0.0f);
		// Four corners of a square of side 2·locsz around the position.
		final float v[] = {locsz, -locsz, -locsz, -locsz, -locsz, locsz, locsz, locsz};
		gl.glPushMatrix();
		// Moves to the position relative to the view offset, at z = +1 so it sits above the
		// layers.
		gl.glTranslatef((float) (pos.x - map.viewState.offsetX), (float) (pos.y - map.viewState.offsetY), +1.0f);

		// With no map rotation nothing is drawn; the matrix is popped first so the stack stays
		// balanced.
		if (map.getRotation() == null) {
			gl.glPopMatrix();
			return;
		}

		// Undo Rotation
		float rot = (float) (heading - Math.toDegrees(map.getRotation().angle));
		if (rot > 360f)
			rot -= 360;
		else if (rot < 0f)
			rot += 360;
		// Rotating about −z turns positive angles clockwise on screen.
		gl.glRotatef(rot, 0.0f, 0.0f, -1.0f);

		final int id = ts.id;
		// One texture coordinate pair per corner, in the same order as v.
		final float t[] = {0.0f, 1.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 0.0f};

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DITHER);
		// The alpha test drops fully transparent texels, and REPLACE takes the colour from the
		// texture alone.
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		FloatBuffer vb = DisplayUtil.floatBuffer(v, 8);
		// Six indices over the four corners of the quad.
		ShortBuffer ib = DisplayUtil.shortBuffer(new short[]{0, 1, 2, 0, 2, 3});
		FloatBuffer tb = DisplayUtil.floatBuffer(t, 8);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glColor4f(1, 1, 1, 1);
		// ONE / ONE_MINUS_SRC_ALPHA blending treats texture colour as already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_BLEND);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tb);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, ib.capacity(), GL10.GL_UNSIGNED_SHORT, ib);

		// Client states, texturing and the alpha test are turned off again so later drawing is not
		// affected.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_ALPHA_TEST);

		gl.glPopMatrix();
	}

	@Override
	public final void centerOnVertex(@NonNull MapPoint cntr) {
		// Only stores the new pan; the next updateProjection applies it.
		panX = cntr.x - map.viewState.offsetX;
		panY = cntr.y - map.viewState.offsetY;
		Objects.requireNonNull(textureState);
	}

	/**
	 * @param gl OPENGL
	 * @param force override previous textureIds
	 */
	public final void reloadTextures(GL10 gl, boolean force) {
		// Loads each pool entry whose id is 0, or every entry when force is set. Positive keys are
		// resources loaded through JobBuilder; other keys are decoded as RGB_565 bitmaps, scaled
		// to a power-of-two size, uploaded, and the scaled copy recycled. On failure the id read
		// from the pool is written back unchanged.
		final TexturePool tPool = TexturePool.shared;

		synchronized (tPool) {
			Set<Integer> resources;
			synchronized (tPool) {
				resources = tPool.entries.keySet();
			}
			for (Integer resource : resources) {
				int textureId = tPool.get(resource).textureId;
				if (textureId == 0 || force) {
					if (resource > 0) {
						textureId = JobBuilder.loadTexture(gl, m_context, resource);
					} else {
						try {
							FileInputStream fis = new FileInputStream((File) null);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inSampleSize = 1;

							Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
							if (bitmap != null) {
								Bitmap scaled = DisplayUtil.toPowerOfTwo(bitmap);
								textureId = JobBuilder.uploadBitmap(gl, scaled);
								scaled.recycle();
							}
						} catch (Throwable e) {
							// A texture that cannot be read stays unloaded; the other textures and the
							// frame still draw.
						}
					}
					synchronized (tPool) {
						tPool.entries.get(resource).textureId = textureId;
					}
				}
			}
		}
	}


	/**
	 * Update the projection and model-view matrices for the map.
	 */
	public final void updateProjection(GL10 gl, double map_heading) {
        // Example: bounds x 0..200, y 0..100, offset 0, view 800×400. Aspect 2.0 is not below the
        // bounds ratio 2.0, so y is the base: Y 0..100, X 0..200. Scaled by 1.28 gives 256 and
        // 128, widths 512 and 256, so unitsPerPixel = 256 / 400 = 0.64 and maxZoom = 512 /
        // DEF_SCALE.
        final int xlim = viewWidth;
        final int ylim = viewHeight;

		if ((map == null) || !map.viewState.ready)
			return;

		final Project map = this.map;
		final ViewState vs = map.viewState;
		final Extent proj = map.getBounds();

		final MapPoint min = proj.min;
		final MapPoint max = proj.max;

		// Width-to-height ratio of the project bounds, compared with the view's ratio to pick the
		// base axis.
		final double rectWidth = (max.x - min.x) / (max.y - min.y);

        double rectMaxX = 0.0;
        double rectMaxY = 0.0;

        double rectMinX = 0.0;
        double rectMinY = 0.0;

        boolean widthOrHeight = false;

        // One axis is copied from the bounds and the other derived through the view's aspect
        // ratio, so the ortho box has the view's shape.
        if (getAspectRatio() > 1.0) {
            /* Landscape - width > height */
            if (getAspectRatio() < rectWidth) {
                /* Height limiting factor */
                rectMaxX = max.x - vs.offsetX;
                rectMinX = min.x - vs.offsetX;

                rectMaxY = rectMaxX / getAspectRatio();
                rectMinY = rectMinX / getAspectRatio();

                widthOrHeight = true;
            } else {
                /* Width limiting factor */
                rectMaxY = max.y - vs.offsetY;
                rectMinY = min.y - vs.offsetY;

                rectMaxX = getAspectRatio() * rectMaxY;
                rectMinX = getAspectRatio() * rectMinY;
            }
        } else if (getAspectRatio() < 1.0) {
            /* Portrait - height > width */
            if (getAspectRatio() > rectWidth) {
                /* Width limiting factor */
                rectMaxY = max.y - vs.offsetY;
                rectMinY = min.y - vs.offsetY;

                rectMaxX = getAspectRatio() * rectMaxY;
                rectMinX = getAspectRatio() * rectMinY;
            } else {
                /* Height limiting factor */
                rectMaxX = max.x - vs.offsetX;
                rectMinX = min.x - vs.offsetX;

                rectMaxY = rectMaxX / getAspectRatio();
                rectMinY = rectMinX / getAspectRatio();

                widthOrHeight = true;
            }
        } else {
            /* 1:1 ratio, either works */
            rectMaxX = max.x - vs.offsetX;
            rectMinX = min.x - vs.offsetX;

            rectMaxY = max.x - vs.offsetX;
            rectMinY = min.x - vs.offsetX;

            widthOrHeight = true;
        }

        // Widens the box by 28% as a margin around the bounds.
        final double borderScale = 1.28;

        rectMaxX *= borderScale;
        rectMinX *= borderScale;

        rectMaxY *= borderScale;
        rectMinY *= borderScale;

        double minWidth = Math.abs(rectMinX);
        final double maxWidth = Math.abs(rectMaxX);

        // Uses twice the larger of |min| and |max|, so the span is symmetric about the offset
        // origin; clamped to at least 1.
        minWidth = ((minWidth < maxWidth) ? maxWidth : minWidth) * 2.0;

        if (minWidth < 1.0)
            minWidth = 1.0;

        double minHeight = Math.abs(rectMinY);
        final double maxHeight = Math.abs(rectMaxY);

        minHeight = ((minHeight < maxHeight) ? maxHeight : minHeight) * 2.0;

        if (minHeight < 1.0)
            minHeight = 1.0;

        // The divisor for maxZoom depends on usesAltScale.
        final double DEF_SCALE = (map.usesAltScale) ? 1.524 : 5.0;

        if (widthOrHeight) {
            /* Height-limited */
            unitsPerPixel = minWidth / xlim;
            maxZoom = minHeight / DEF_SCALE;
			minZoom = 0.00005;
        } else {
            /* Width-limited */
            unitsPerPixel = minHeight / ylim;
            maxZoom = minWidth / DEF_SCALE;
			minZoom = 0.00005;
        }

		// A view state already set up keeps its zoom; otherwise zoom is reset to 1 and stored.
		if (vs.initialized) {
			m_zoom = vs.zoom;
		} else {
			m_zoom = 1.0;
			vs.zoom = (float) m_zoom;
		}

		Objects.requireNonNull(textureState);

		// The view state keeps the effective units per pixel at the current zoom.
		vs.unitsPerPixel = unitsPerPixel / m_zoom;
		vs.maxZoom = (float) maxZoom;

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The wide depth range keeps the marker at z = +1 inside the clip volume.
		gl.glOrthof((float) rectMinX, (float) rectMaxX, (float) rectMinY, (float) rectMaxY, 10000, -10000.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Vertices are first translated by −pan, then rotated, then scaled by zoom.
		gl.glScalef((float) m_zoom, (float) m_zoom, 1.0f);

		vs.initialized = true;

		// m_autopan comes from the superclass.
		if (m_autopan)
			bearing = (float)map_heading;

		double rot = Math.toDegrees(map.getRotation().angle);
		// With north-up off, the bearing is subtracted, wrapped once into 0..360.
		if (!AppSettings.instance.isNorthUp()) {
			rot -= bearing;
			if (rot > 360.0)
				rot -= 360.0;
			else if (rot < 0)
				rot += 360.0;
		}

		float mt_rot = (float) rot;
		float mt_offsetX = (float) panX;
		float mt_offsetY = (float) panY;

		gl.glRotatef(mt_rot, 0, 0, -1);
		gl.glTranslatef(-mt_offsetX, -mt_offsetY, 0);
	}

	@Override
	public final float getBearing() {
		return bearing;
	}

	@Override
	public final MapPoint getCenter() {
		// Returns null with no map, while getOrigin returns (0, 0) in that case.
		if (map == null)
			return null;

		return new MapPoint((panX + map.viewState.offsetX), (panY + map.viewState.offsetY));
	}

	@Override
	public final double getDefaultZoom() {
		return 1.0;
	}

	@Override
	public final double getLocalUnitsPerPixel() {
		return unitsPerPixel;
	}

	@Override
	public final float getMaxZoom() {
		return (float) maxZoom;
	}

	@Override
	public final float getMinZoom() {
		return (float) minZoom;
	}

	@Override
	public final MapPoint getOrigin() {
		double x = 0;
		double y = 0;
		if (map != null) {
			x = (panX + map.viewState.offsetX);
			y = (panY + map.viewState.offsetY);
		}
		return new MapPoint(x, y);
	}

	@Override
	public final double getZoom() {
		return m_zoom;
	}

	@Override
	public final void layerChanged(@NonNull Layer... change) {

	}

	@Override
	public final void layerCreated(@NonNull Layer... layer) {
		// Calls that arrive before a project is set are ignored.
		if (map == null)
			return; // Safety

		synchronized (layerLock) {
			for (Layer l : layer) {
				// Duplicates are skipped, and the list is re-sorted with LayerComparator(2) after
				// every addition once it holds more than one layer.
				if (!layers.contains(l))
					layers.add(l);
			}
			if (layers.size() > 1)
				Collections.sort(layers, new LayerComparator(2));
		}
	}

	@Override
	public final void layerDeleted(@NonNull Layer... layer) {
		if (map == null)
			return; // Safety

		synchronized (layerLock) {
			for (Layer l : layer) {
				layers.remove(l);
			}
		}
	}

	@Override
	public final boolean needToPan(@NonNull MapPoint ocntr) {
		// True when the point lies outside 90% of the half-view around the pan centre. With 0.5
		// units/px and width 800, half-width is 200 and the limit is 180, so a point 190 units
		// right of the pan centre returns true.
		if (!map.viewState.initialized)
			return false;

		final double dx = ocntr.x - map.viewState.offsetX;
		final double dy = ocntr.y - map.viewState.offsetY;
		final ViewState vs = map.viewState;

		final double offset_x = (vs.unitsPerPixel * viewWidth) / 2;
		final double offset_y = (float) ((vs.unitsPerPixel * viewHeight) / 2);

		final double cx = (float) (offset_x) * 0.90;
		final double cy = (float) (offset_y) * 0.90;

		if ((dx < panX - cx) || (dx > panX + cx) || (dy < panY - cy) || (dy > panY + cy)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void onDrawFrame(@NonNull GL10 gl) {
		try {
			// Without force, only entries still at id 0 are loaded.
			reloadTextures(gl, false);

			// With no known position, the marker gets an empty AlignResult and heading 0.
			AlignResult position = new AlignResult();
			double map_heading = 0.0;

			if (map != null) {
				if (map.getPosition() != null) {
					position.set(map.getPosition());
					map_heading = map.heading;
				}
			}

			updateProjection(gl, map_heading);

			Objects.requireNonNull(textureState);

			gl.glClearColor(0, 0, 0, 0);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// With depth testing off, draw order decides overlap: sorted layers first, then the
			// marker.
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);

			if (map != null) {
				if (layers != null) {
					synchronized (layerLock) {
						for (Layer l : layers) {
							// The catch is per layer so one failing layer does not stop the rest;
							// an unnamed layer is logged by its source.
							try {
								drawLayer(gl, l);
							} catch (Throwable t) {
								String label = l.getName();
								if (label == null)
									label = ((DataLayer) l).source.toString();
								Log.e("com.dratalia.smartsuite.graphics.h", "Error drawing layer '" + label + "'", t);
							}
						}
					}
				}

				if (m_showUserLocation) {
					drawUserLocation(gl, position, map_heading);
				}
			}

		} catch (Exception e) {
			Log.e("com.dratalia.smartsuite.graphics.h", "OpenGL rendering loop error", e);
		}
	}

	@Override
	public final void onScroll(float dx, float dy) {
		if (!glView.scrollLocked) {
			if (map == null)
				return;

			// Converts the pixel drag to map units at the current zoom; dy is negated because
			// screen y grows downward.
			final double scale_x = unitsPerPixel / m_zoom;
			final double scale_y = unitsPerPixel / m_zoom;
			final AlignResult dp = new AlignResult(dx * scale_x, -dy * scale_y, 0);

			// Translates to the current centre and rotates by the map rotation (north-up) or by
			// −bearing, so the drag follows the axes as shown; the result minus the offset becomes
			// the new pan.
			MultiHolder mx = new MultiHolder(6);
			mx.setIdentity();
			mx.translate(panX + map.viewState.offsetX, panY + map.viewState.offsetY, 0.0);

			if (AppSettings.instance.isNorthUp()) {
				if (map.getRotation() != null)
					mx.rotate(map.getRotation().angle);
			} else {
				mx.rotate(-Math.toRadians(bearing));
			}

			MapPoint target = mx.transform(dp);
			panX = target.x - map.viewState.offsetX;
			panY = target.y - map.viewState.offsetY;
			Objects.requireNonNull(textureState);
		}
	}

	@Override
	public final void onSurfaceChanged(@NonNull GL10 gl, int width, int height) {
		// Stored for the aspect ratio and pixel scale of the next updateProjection.
		viewWidth = width;
		viewHeight = height;

		Objects.requireNonNull(textureState);
		gl.glViewport(0, 0, width, height);

	}

	@Override
	public final void onSurfaceCreated(@NonNull GL10 gl, @NonNull EGLConfig config) {
		// Runs on a fresh GL context. It loads the marker texture, reloads every pool texture,
		// resets cacheIndex to −1 on placemarks that need an update, and starts a LoadTask for the
		// current project.
		int t = JobBuilder.loadTexture(gl, m_context, userLocationTextureId);

		Objects.requireNonNull(textureState).id = t;

		reloadTextures(gl, true);

		final ProjectView projectView = glView.projectView;
		final MultiHolder holder = glView.holder;

		if (projectView != null) {
			synchronized (projectLock) {
				for (Placemark placemark : projectView.placemarks) {
					if (placemark.needsUpdate())
						placemark.cacheIndex = -1;
				}
				Project2 current = project;
				if (current != null) {
					LoadTask task = new LoadTask(current, null, glView, 0, m_context.getString(R.string.reloading));
					task.setView(glView.projectView);
					task.execute(current.project);
				}
			}
		}

		if (holder != null) {
			synchronized (projectLock) {
				Project p = (Project) holder.payload;
				if (p != null) {
					Placemark pmark = p.placemark;
					if (pmark != null) {
						if (pmark.needsUpdate())
							pmark.cacheIndex = -1;
					}
				}
			}
		}
	}

	@Override
	public final boolean onZoom(boolean direction) {
		// True zooms in, false zooms out; a step that would leave the range keeps the zoom and
		// returns false. With maxZoom 10, 9.5 × 1.1 = 10.45 is refused.
		boolean rv = true;

		/** Change the current zoom **/
		if (direction) {
			if ((m_zoom * zoomFactor) <= maxZoom) {
				m_zoom *= zoomFactor;
			} else {
				rv = false;
			}
		} else {
			if ((m_zoom / zoomFactor) >= minZoom) {
				m_zoom /= zoomFactor;
			} else {
				rv = false;
			}
		}

		if (map != null) {
			map.viewState.zoom = (float) m_zoom;
			map.viewState.unitsPerPixel = unitsPerPixel / m_zoom;
		}

		return rv;
	}

	@Override
	public final void resetView() {
	}

	@Override
	public final void setLimitedScroll(boolean mode) {
	}

	@Override
	public final void setOrigin(@NonNull MapPoint org) {
		if (map != null) {
			panX = (org.x - map.viewState.offsetX);
			panY = (org.y - map.viewState.offsetY);
		} else {
			panX = 0;
			panY = 0;
		}
		Objects.requireNonNull(textureState);
	}

	@Override
	public final synchronized void setProject(@NonNull Project2 project) {
		this.project = project;
		Project p = project.project;
		if (map != p) {
			map = p;

			m_zoom = 1.0;

			synchronized (layerLock) {
				layers.clear();
			}

			if (map != null) {
				Extent proj = map.getBounds();
				double cx = (proj.min.x + proj.max.x) / 2.0;
				panX = cx - map.viewState.offsetX;

				double cy = (proj.min.y + proj.max.y) / 2.0;
				panY = cy - map.viewState.offsetY;
				Objects.requireNonNull(textureState);

				ViewState vs = map.viewState;

				if (vs.initialized) {
					unitsPerPixel = vs.unitsPerPixel;
					maxZoom = vs.maxZoom;
					m_zoom = vs.zoom;

				}

				synchronized (layerLock) {
					flattenLayers(layers, map.flatLayers);
				}
			}
		}
	}

	@Override
	public final void setZoomFactor(float factor) {
		zoomFactor = factor;
	}

	@Override
	public final boolean[] setZoom(double z) {
		// Applies z only inside [minZoom, maxZoom] and returns {canZoomUp, canZoomDown}. With
		// maxZoom 10, z = 12 keeps the old zoom and returns {false, true}; the view state is
		// written only when ready.
		if ((z <= maxZoom) && (z >= minZoom)) {
			m_zoom = z;
		}

		boolean rvdn = true;
		boolean rvup = true;

		if (z < minZoom) {
			rvdn = false;
		} else if (z > maxZoom) {
			rvup = false;
		}

		if (map != null) {
			if (map.viewState.ready) {
				map.viewState.zoom = (float) m_zoom;
				map.viewState.unitsPerPixel = unitsPerPixel / m_zoom;
			}
		}

		return new boolean[]{rvup, rvdn};
	}
}
