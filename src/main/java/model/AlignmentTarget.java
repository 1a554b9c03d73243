/*
 * Solves a site alignment from two benchmark readings. align picks the reference reading and
 * converts positions to tangent-plane metres. solve finds the rotation from the two baselines'
 * directions and a shift, and reports the misfit left over. The result lives in cos, sin and the
 * shifts; failures throw before those fields change, and aligned is set only on success.
 */
package model;

import com.dratalia.geometry.GeometryException;

import geometry.AlignResult;

/**
 * A site alignment solved from two benchmark readings: the rotation and shift taking receiver
 * positions, in metres east/north/up on a plane tangent at the origin, to the benchmarks' site
 * coordinates (local).
 */
public class AlignmentTarget {
    /**
     * The WGS84 equatorial radius in metres.
     */
    static final double EARTH_RADIUS = 6378137.0;

    public SensorSet startSensors;
    public SensorSet endSensors;
    /** The tangent point; the first benchmark's position when unset at the first alignment. */
    public GeoPoint origin;
    /** Set by an auto-aligner's prepare; it then leaves the target alone. */
    public boolean enabled;
    /** Readings were handed over and no alignment is computed from them yet. */
    public boolean pending;
    public boolean aligned;
    public double cos = 1, sin, shiftX, shiftY, shiftZ;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOrigin(GeoPoint origin) {
        this.origin = origin;
    }

    public boolean isReady() {
        return aligned && !pending;
    }

    /**
     * Aligns from the readings' positions. Under positionLock the reading numbered reference
     * lands exactly on its site coordinates; otherwise both share the misfit. residual gets the
     * misfit left at the other reading.
     */
    public void align(boolean positionLock, int reference, SensorSet first, SensorSet second, AlignResult residual)
            throws GeometryException {
        if (!first.hasPosition || !second.hasPosition) {
            throw new GeometryException("Benchmark without a position");
        }
        // The first reading's position becomes the origin only when none was set, so later
        // alignments keep the same tangent plane.
        if (origin == null) {
            origin = new GeoPoint();
            origin.set(first.position.x, first.position.y, first.position.z);
        }
        // The second reading leads only when its index is the reference and the first's is not;
        // when neither matches, the first leads.
        boolean swap = reference != first.index && reference == second.index;
        AlignResult a = plane(first.position), b = plane(second.position);
        solve(positionLock, swap ? second : first, swap ? first : second, swap ? b : a, swap ? a : b, residual);
    }

    /** Aligns from the readings' offsets from the base station, which becomes the origin; the first reading is the reference. */
    public void align(boolean positionLock, GeoPoint base, SensorSet first, SensorSet second, AlignResult residual)
            throws GeometryException {
        if (!first.hasOffset || !second.hasOffset) {
            throw new GeometryException("Benchmark without a base offset");
        }
        // The base replaces any earlier origin, and the offsets serve as plane coordinates
        // directly, with no conversion.
        origin = base;
        solve(positionLock, first, second, first.offset, second.offset, residual);
    }

    /** East, north and up of the position from the origin, in metres. */
    public AlignResult plane(GeoPoint position) {
        // origin.x is latitude and origin.y is longitude, as GeoPoint stores them. On a sphere of
        // radius EARTH_RADIUS, one degree of latitude is about 111.3 km north, and east distances
        // are shortened by the cosine of the origin's latitude.
        double latitude = Math.toRadians(origin.x);
        return new AlignResult(EARTH_RADIUS * Math.cos(latitude) * Math.toRadians(position.y - origin.y),
                EARTH_RADIUS * Math.toRadians(position.x - origin.x), position.z - origin.z);
    }

    private void solve(boolean positionLock, SensorSet reference, SensorSet other, AlignResult measuredReference,
            AlignResult measuredOther, AlignResult residual) throws GeometryException {
        AlignResult site = reference.local, siteOther = other.local;
        if (site == null || siteOther == null) {
            throw new GeometryException("Benchmark without site coordinates");
        }
        double mx = measuredOther.x - measuredReference.x, my = measuredOther.y - measuredReference.y;
        double sx = siteOther.x - site.x, sy = siteOther.y - site.y;
        // A baseline shorter than 1e-6 in either frame has no usable direction.
        if (Math.hypot(mx, my) < 1e-6 || Math.hypot(sx, sy) < 1e-6) {
            throw new GeometryException("Benchmarks coincide");
        }
        // Only a rotation is solved, with no scale, so baselines of different lengths leave a
        // misfit.
        double angle = Math.atan2(sy, sx) - Math.atan2(my, mx);
        cos = Math.cos(angle);
        sin = Math.sin(angle);
        double[] r = rotate(measuredReference), o = rotate(measuredOther);
        // share decides how the misfit is split. If the reference's misfit in x is 0 and the
        // other's is 0.2, a lock gives shift 0 and residual 0.2; without it, the shift is 0.1 and
        // the residual 0.1.
        double share = positionLock ? 0 : 0.5;
        shiftX = site.x - r[0] + share * ((siteOther.x - o[0]) - (site.x - r[0]));
        shiftY = site.y - r[1] + share * ((siteOther.y - o[1]) - (site.y - r[1]));
        // Heights are not rotated: z gets the same shift rule, applied to raw differences.
        shiftZ = site.z - measuredReference.z + share * ((siteOther.z - measuredOther.z) - (site.z - measuredReference.z));
        residual.x = siteOther.x - (o[0] + shiftX);
        residual.y = siteOther.y - (o[1] + shiftY);
        residual.z = siteOther.z - (measuredOther.z + shiftZ);
        // pending is left to the caller, and isReady also needs it cleared.
        aligned = true;
    }

    /**
     * Uses the cos and sin just set, so solve must call it after computing the angle.
     */
    private double[] rotate(AlignResult p) {
        return new double[] {cos * p.x - sin * p.y, sin * p.x + cos * p.y};
    }
}
