package garvetia.sim;

/**
 * A moving box (x0..z1) and its displacement (dx, dy, dz) for this step.
 */
public final class Mover {
    public float x0, y0, z0, x1, y1, z1, dx, dy, dz;

    public boolean sticky;
    public boolean soft;
    public boolean press;

    /** Accumulated impulse and touched mass. */
    public double impulseX, impulseY, impulseZ;
    public double touchedMass;

    /**
     * Only geometry and displacement are set; flags and accumulated impulse keep their values.
     * Returns this for chaining.
     */
    public Mover set(float x0, float y0, float z0, float x1, float y1, float z1, float dx, float dy, float dz) {
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        return this;
    }

    /**
     * Example: a displacement of length 0.5 over a tick of 0.05 gives 10. A zero tick yields
     * Infinity, or NaN when also still.
     */
    public float speed(float tick) {
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / tick;
    }

    public void clearImpulse() {
        impulseX = impulseY = impulseZ = touchedMass = 0;
    }
}
