package garvetia.sim;

import java.util.Arrays;

/**
 * A reusable uniform-cell broadphase over axis-aligned solid boxes. A box
 * spanning several cells is registered in each, and a point is tested only
 * against the boxes in its own cell.
 *
 * The cell table is reused across steps (just re-zeroed) and grows only when
 * needed. Boxes are stored compactly as (minX,minY,minZ,maxX,maxY,maxZ) plus a flag.
 */
public final class StaticWorld {

    public static final byte STICKY = 1;

    /**
     * Cell-range origin and extent. Extents are inclusive counts, so a range of 3..5 gives a size
     * of 3.
     */
    int x0, y0, z0, sx, sy, sz;
    private int[] cellStart = new int[1];
    private int[] cellBoxes = new int[64];
    float[] box = new float[32 * 6];
    byte[] flags = new byte[32];
    int count;
    private int[] pairCell = new int[64];
    private int[] pairBox = new int[64];
    private int pairs;

    /** Resets for a new step over the cell range min → max (inclusive). */
    public void begin(int x0, int y0, int z0, int x1, int y1, int z1) {
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.sx = x1 - x0 + 1;
        this.sy = y1 - y0 + 1;
        this.sz = z1 - z0 + 1;
        // Box registration uses this range, so begin must come before addBox, and finish before
        // find.
        this.count = 0;
        this.pairs = 0;
    }

    /** Minimum X cell coordinate; the reported maximum is inclusive. */
    public int minX() { return x0; }
    public int minY() { return y0; }
    public int minZ() { return z0; }
    public int maxX() { return x0 + sx - 1; }
    public int maxY() { return y0 + sy - 1; }
    public int maxZ() { return z0 + sz - 1; }

    /** Adds a solid box (its interior is open) with its flags. */
    public void addBox(float ax, float ay, float az, float bx, float by, float bz, byte flag) {
        // box and flags grow together, six floats per flag; count * 12 is twice count * 6.
        if (count == flags.length) {
            box = Arrays.copyOf(box, count * 12);
            flags = Arrays.copyOf(flags, count * 2);
        }
        int b = count++;
        int o = b * 6;
        box[o] = ax;
        box[o + 1] = ay;
        box[o + 2] = az;
        box[o + 3] = bx;
        box[o + 4] = by;
        box[o + 5] = bz;
        flags[b] = flag;
        // The box is registered in every cell it covers; an upper face lying
        // exactly on a cell boundary only counts for the cell below it.
        int cx0 = Math.max(x0, (int) Math.floor(ax)), cx1 = Math.min(x0 + sx - 1, (int) Math.ceil(bx) - 1);
        int cy0 = Math.max(y0, (int) Math.floor(ay)), cy1 = Math.min(y0 + sy - 1, (int) Math.ceil(by) - 1);
        int cz0 = Math.max(z0, (int) Math.floor(az)), cz1 = Math.min(z0 + sz - 1, (int) Math.ceil(bz) - 1);
        for (int cx = cx0; cx <= cx1; cx++)
            for (int cy = cy0; cy <= cy1; cy++)
                for (int cz = cz0; cz <= cz1; cz++) {
                    if (pairs == pairCell.length) {
                        pairCell = Arrays.copyOf(pairCell, pairs * 2);
                        pairBox = Arrays.copyOf(pairBox, pairs * 2);
                    }
                    // Cell index is x-major with z fastest, matching find() and cellHasBoxes().
                    pairCell[pairs] = ((cx - x0) * sy + (cy - y0)) * sz + (cz - z0);
                    pairBox[pairs] = b;
                    pairs++;
                }
    }

    /** Freezes the box list into the start-indexed cell table (counting sort). */
    public void finish() {
        int cells = sx * sy * sz;
        // The table is reused; only the first cells + 1 entries are cleared.
        if (cellStart.length < cells + 1) cellStart = new int[cells + 1];
        Arrays.fill(cellStart, 0, cells + 1, 0);
        for (int i = 0; i < pairs; i++) cellStart[pairCell[i] + 1]++;
        for (int c = 0; c < cells; c++) cellStart[c + 1] += cellStart[c];
        // Old contents are not kept, since every slot is rewritten below.
        if (cellBoxes.length < pairs) cellBoxes = new int[Math.max(pairs, cellBoxes.length * 2)];
        int[] fill = Arrays.copyOf(cellStart, cells);
        for (int i = 0; i < pairs; i++) cellBoxes[fill[pairCell[i]]++] = pairBox[i];
    }

    /** Index of a box containing (px,py,pz), or -1. */
    public int find(float px, float py, float pz) {
        // floor keeps negative coordinates in the correct cell.
        int cx = (int) Math.floor(px) - x0, cy = (int) Math.floor(py) - y0, cz = (int) Math.floor(pz) - z0;
        if (cx < 0 || cy < 0 || cz < 0 || cx >= sx || cy >= sy || cz >= sz) return -1;
        int c = (cx * sy + cy) * sz + cz;
        for (int i = cellStart[c]; i < cellStart[c + 1]; i++) {
            int b = cellBoxes[i] * 6;
            // Strict bounds: a point on a box surface is not inside it.
            if (px > box[b] && px < box[b + 3] && py > box[b + 1] && py < box[b + 4]
                    && pz > box[b + 2] && pz < box[b + 5]) return cellBoxes[i];
        }
        return -1;
    }

    /** Whether (px,py,pz) lies inside any solid. */
    public boolean solid(float px, float py, float pz) {
        return find(px, py, pz) >= 0;
    }

    /** Whether a block cell contains at least one broadphase box. */
    public boolean cellHasBoxes(int bx, int by, int bz) {
        int cx = bx - x0, cy = by - y0, cz = bz - z0;
        if (cx < 0 || cy < 0 || cz < 0 || cx >= sx || cy >= sy || cz >= sz) return false;
        int c = (cx * sy + cy) * sz + cz;
        // Only meaningful after finish() for the current range.
        return cellStart[c + 1] > cellStart[c];
    }

    /** Whether box b is thinner than t along any axis. */
    public boolean thinBox(int b, float t) {
        int o = b * 6;
        return box[o + 3] - box[o] < t || box[o + 4] - box[o + 1] < t || box[o + 5] - box[o + 2] < t;
    }

    public int boxCount() { return count; }

    /**
     * Pushes a particle clear of the solid box containing it and returns the
     * escaped face: 0-5 = -x,+x,-y,+y,-z,+z; -1 if the particle is not inside a
     * box, 6 if no escape was found. Among the faces whose escape point is not
     * solid, the one with the smallest penetration depth is chosen.
     */
    public int pushOut(float[] pos, int o) {
        float px = pos[o], py = pos[o + 1], pz = pos[o + 2];
        int b = find(px, py, pz);
        if (b < 0) return -1;
        // The escape point sits just outside the face, so the strict inside test no longer finds
        // this box.
        final float eps = 1.0e-3f;
        for (int attempt = 0; attempt < 3; attempt++) {
            int bo = b * 6;
            float[] depth = { px - box[bo], box[bo + 3] - px,
                py - box[bo + 1], box[bo + 4] - py,
                pz - box[bo + 2], box[bo + 5] - pz };
            int best = -1;
            float bestDepth = Float.MAX_VALUE;
            for (int f = 0; f < 6; f++) {
                // Only a strictly shallower face can replace the current best, so ties go to the
                // lower face index.
                if (depth[f] >= bestDepth) continue;
                float qx = px, qy = py, qz = pz;
                switch (f) {
                    case 0 -> qx = box[bo] - eps;
                    case 1 -> qx = box[bo + 3] + eps;
                    case 2 -> qy = box[bo + 1] - eps;
                    case 3 -> qy = box[bo + 4] + eps;
                    case 4 -> qz = box[bo + 2] - eps;
                    default -> qz = box[bo + 5] + eps;
                }
                // Checking the escape point against all boxes avoids pushing the particle into a
                // neighbouring box.
                if (!solid(qx, qy, qz)) { best = f; bestDepth = depth[f]; }
            }
            if (best >= 0) {
                // a step up below keeps its raised height
                pos[o + 1] = py;
                switch (best) {
                    case 0 -> pos[o] = box[bo] - eps;
                    case 1 -> pos[o] = box[bo + 3] + eps;
                    case 2 -> pos[o + 1] = box[bo + 1] - eps;
                    case 3 -> pos[o + 1] = box[bo + 4] + eps;
                    case 4 -> pos[o + 2] = box[bo + 2] - eps;
                    default -> pos[o + 2] = box[bo + 5] + eps;
                }
                return best;
            }
            // Every face is blocked: step up onto the top of this box and retry
            // with the box found there, if any.
            py = box[bo + 4] + eps;
            b = find(px, py, pz);
            // Nothing above: the particle lands just on top and is reported as the +y face.
            if (b < 0) { pos[o + 1] = py; return 3; }
        }
        return 6;
    }
}
