package garvetia.client;

import java.util.Arrays;

/**
 * Binds the visual mesh vertices of a solid block to nearby simulation particles
 * and rebuilds the mesh every frame from the particles' current positions.
 *
 * Binding happens once while the block is at rest: each mesh vertex stores a
 * list of nearby particles with moving-least-squares coefficients. At runtime a
 * vertex is simply the coefficient-weighted sum of its particles' positions, so
 * the mesh keeps its quad layout while following the deforming particles.
 */
public final class SolidMesher {
    /** Quads per face edge. */
    public static final int S = 16;

    /** Quad vertex: xyz, normal, u, v. */
    public static final class Mesh {
        public static final int STRIDE = 8;
        public float[] v = new float[0];
        public int[] color = new int[0];
        public int[] light = new int[0];
        public int quads;
    }

    /** Mesh vertices per face. */
    static final int PER_FACE = (S + 1) * (S + 1);
    /**
     * Vertex layout is face-major, then s, then t. Each face owns its own 289 vertices, so cube
     * edges and corners exist once per face.
     */
    static final int V = 6 * PER_FACE; // 6*289

    /** Face origin, s direction and t direction of the unit cube, per face. */
    static final float[][] CORNER = { { 0, 0, 0 }, { 0, 1, 0 }, { 0, 0, 0 }, { 0, 0, 1 }, { 0, 0, 0 }, { 1, 0, 0 } };
    /**
     * For every face DS × DT points out of the cube. Face 0 gives x × z = -y at y = 0, and face 5
     * gives y × z = +x at x = 1. The normals in normal() depend on this orientation.
     */
    static final float[][] DS = { { 1, 0, 0 }, { 0, 0, 1 }, { 0, 1, 0 }, { 1, 0, 0 }, { 0, 0, 1 }, { 0, 1, 0 } };
    static final float[][] DT = { { 0, 0, 1 }, { 1, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

    /** Fixed visual vertices for one solid block, face by face. */
    final float[] rest = new float[V * 3];
    /** U/V texture coordinates, fixed for the block. */
    final float[] uv = new float[V * 2];
    /** Live position for the current frame. */
    private final float[] now = new float[V * 3];

    /** Per-face colour. */
    final int[] faceColor = new int[6];

    /** Per-vertex neighbour lists and reconstruction coefficients. */
    int[] nbStart = new int[V + 1];
    int[] nbIdx = new int[0];
    float[] nbC = new float[0];
    public boolean bound;

    public SolidMesher() {
        for (int f = 0; f < 6; f++)
            for (int s = 0; s <= S; s++)
                for (int t = 0; t <= S; t++) {
                    // Example: f = 1, s = 2, t = 3 gives 289 + 2·17 + 3 = 326.
                    int v = f * PER_FACE + s * (S + 1) + t;
                    for (int k = 0; k < 3; k++)
                        rest[v * 3 + k] = CORNER[f][k] + DS[f][k] * s / S + DT[f][k] * t / S;
                }
    }

    /**
     * Captures face colours and UVs of the visual vertices, then binds them to the
     * nearest physical particles.
     */
    public void bind(float[] restPos, int n, float spacing, BlockFaces faces) {
        // Colours and UVs are captured before the geometry is bound, so they follow the rest
        // layout rather than particle positions.
        for (int f = 0; f < 6; f++) {
            faceColor[f] = faces.color(f);
            for (int i = 0; i < PER_FACE; i++) {
                int v = f * PER_FACE + i;
                faces.uv(f, rest[v * 3], rest[v * 3 + 1], rest[v * 3 + 2], uv, v * 2);
            }
        }
        bindGeometry(restPos, n, spacing);
    }

    /**
     * Rebuilds the sparse visual-vertex adjacency from scratch at the given
     * resting particle positions.
     */
    public void bindGeometry(float[] restPos, int n, float spacing) {
        // Support radius scales with the rest spacing of the particles.
        float h = 2.4f * spacing;
        // The search grid spans -0.3 to 1.3 on each axis, a margin of 0.3 around the unit cube.
        // Its cells are at most h wide, because gn = ceil(1.6 / h). Example: spacing 0.125 gives h
        // = 0.3, gn = 6 and a cell width of about 0.267.
        float g0 = -0.3f;
        int gn = Math.max(1, (int) Math.ceil(1.6f / h));
        float inv = gn / 1.6f;
        int cells = gn * gn * gn;
        int[] start = new int[cells + 1];
        int[] key = new int[n];
        for (int p = 0; p < n; p++) {
            // Particles outside the grid get -1 and can never become neighbours.
            int c = cell(restPos, p, g0, inv, gn);
            key[p] = c;
            if (c >= 0)
                start[c + 1]++;
        }
        // Prefix sum: after this loop, cell c holds items start[c] .. start[c+1]-1.
        for (int c = 0; c < cells; c++)
            start[c + 1] += start[c];
        int[] items = new int[n];
        // Per-cell write cursors. They start at each cell's first slot, and start itself stays
        // intact for lookups.
        int[] fill = Arrays.copyOf(start, cells);
        for (int p = 0; p < n; p++)
            if (key[p] >= 0)
                items[fill[key[p]]++] = p;

        // Initial guess of 48 neighbours per vertex. The arrays grow below when a vertex needs
        // more.
        int cap = V * 48;
        int[] idx = new int[cap];
        float[] coef = new float[cap];
        int count = 0;
        // At most 512 neighbours are kept per vertex. Particles found beyond that are dropped in
        // scan order.
        int[] tmpIdx = new int[512];
        float[] tmpW = new float[512];
        for (int v = 0; v < V; v++) {
            nbStart[v] = count;
            float X = rest[v * 3], Y = rest[v * 3 + 1], Z = rest[v * 3 + 2];
            // Compact cubic moving-least-squares weights. The radius grows by 1.5x,
            // up to three tries, until at least eight particles are found.
            int m = 0;
            float radius = h;
            // Tries radius h, then 1.5h, then 2.25h. If all three tries find fewer than eight
            // particles, the vertex binds to whatever was found.
            for (int attempt = 0; attempt < 3 && m < 8; attempt++) {
                m = 0;
                float r2 = radius * radius;
                // Cells to scan on each side. Since cells are at most h wide, this always covers
                // the whole radius.
                int reach = (int) Math.ceil(radius * inv);
                int ci = (int) Math.floor((X - g0) * inv), cj = (int) Math.floor((Y - g0) * inv),
                        ck = (int) Math.floor((Z - g0) * inv);
                for (int i = ci - reach; i <= ci + reach; i++) {
                    if (i < 0 || i >= gn)
                        continue;
                    for (int j = cj - reach; j <= cj + reach; j++) {
                        if (j < 0 || j >= gn)
                            continue;
                        for (int k = ck - reach; k <= ck + reach; k++) {
                            if (k < 0 || k >= gn)
                                continue;
                            int c = (i * gn + j) * gn + k;
                            for (int e = start[c]; e < start[c + 1]; e++) {
                                int p = items[e];
                                float dx = restPos[p * 3] - X, dy = restPos[p * 3 + 1] - Y, dz = restPos[p * 3 + 2] - Z;
                                float d2 = dx * dx + dy * dy + dz * dz;
                                // The strict test excludes particles exactly at the radius, where
                                // the weight would be zero.
                                if (d2 >= r2 || m >= tmpIdx.length)
                                    continue;
                                // Example: a particle at half the radius has q = 0.75 and weight
                                // 0.421875.
                                float q = 1 - d2 / r2;
                                tmpIdx[m] = p;
                                tmpW[m] = q * q * q;
                                m++;
                            }
                        }
                    }
                }
                radius *= 1.5f;
            }
            // With no neighbours the vertex gets an empty range, and build() keeps it at its rest
            // position.
            if (m == 0)
                continue;
            double W = 0, mx = 0, my = 0, mz = 0;
            for (int a = 0; a < m; a++) {
                int p = tmpIdx[a];
                double w = tmpW[a];
                W += w;
                mx += w * restPos[p * 3];
                my += w * restPos[p * 3 + 1];
                mz += w * restPos[p * 3 + 2];
            }
            mx /= W;
            my /= W;
            mz /= W;
            // Weighted covariance of the neighbours about their weighted mean.
            double c00 = 0, c01 = 0, c02 = 0, c11 = 0, c12 = 0, c22 = 0;
            for (int a = 0; a < m; a++) {
                int p = tmpIdx[a];
                double w = tmpW[a] / W;
                double dx = restPos[p * 3] - mx, dy = restPos[p * 3 + 1] - my, dz = restPos[p * 3 + 2] - mz;
                c00 += w * dx * dx;
                c01 += w * dx * dy;
                c02 += w * dx * dz;
                c11 += w * dy * dy;
                c12 += w * dy * dz;
                c22 += w * dz * dz;
            }
            // The ridge term keeps the matrix invertible when the neighbours are coplanar or
            // collinear, for example along a flat surface. It pulls the result slightly toward the
            // mean.
            double eps = 1.0e-3 * spacing * spacing;
            c00 += eps;
            c11 += eps;
            c22 += eps;
            double det = c00 * (c11 * c22 - c12 * c12) - c01 * (c01 * c22 - c12 * c02)
                    + c02 * (c01 * c12 - c11 * c02);
            double bx = 0, by = 0, bz = 0;
            // Near-singular case: b stays zero and the coefficients reduce to normalised weights,
            // a plain weighted average.
            if (Math.abs(det) > 1.0e-18) {
                // Adjugate inverse; the matrix is symmetric, so only six entries are needed.
                double i00 = (c11 * c22 - c12 * c12) / det, i01 = (c02 * c12 - c01 * c22) / det,
                        i02 = (c01 * c12 - c02 * c11) / det;
                double i11 = (c00 * c22 - c02 * c02) / det, i12 = (c01 * c02 - c00 * c12) / det,
                        i22 = (c00 * c11 - c01 * c01) / det;
                double rx = X - mx, ry = Y - my, rz = Z - mz;
                bx = i00 * rx + i01 * ry + i02 * rz;
                by = i01 * rx + i11 * ry + i12 * rz;
                bz = i02 * rx + i12 * ry + i22 * rz;
            }
            // Grows to twice the needed size to keep reallocations rare.
            if (count + m > idx.length) {
                idx = Arrays.copyOf(idx, (count + m) * 2);
                coef = Arrays.copyOf(coef, (count + m) * 2);
            }
            for (int a = 0; a < m; a++) {
                int p = tmpIdx[a];
                double dx = restPos[p * 3] - mx, dy = restPos[p * 3 + 1] - my, dz = restPos[p * 3 + 2] - mz;
                idx[count] = p;
                // The coefficients sum to 1, and at rest Σ coef·p = mean + C·b = the vertex itself
                // (up to eps). An affine motion of the particles therefore moves the vertex by the
                // same affine map.
                coef[count] = (float) ((tmpW[a] / W) * (1 + dx * bx + dy * by + dz * bz));
                count++;
            }
        }
        // Sentinel entry, so every vertex range is nbStart[v] .. nbStart[v+1]-1.
        nbStart[V] = count;
        // The arrays may be longer than count; nbStart bounds the valid part.
        nbIdx = idx;
        nbC = coef;
        bound = true;
    }

    private static int cell(float[] pos, int p, float g0, float inv, int gn) {
        int i = (int) Math.floor((pos[p * 3] - g0) * inv), j = (int) Math.floor((pos[p * 3 + 1] - g0) * inv),
                k = (int) Math.floor((pos[p * 3 + 2] - g0) * inv);
        if (i < 0 || j < 0 || k < 0 || i >= gn || j >= gn || k >= gn)
            return -1;
        return (i * gn + j) * gn + k;
    }

    /** Reconstructs every visual vertex from its bound particles and emits the quads. */
    public void build(float[] pos, Mesh out) {
        for (int v = 0; v < V; v++) {
            float x = 0, y = 0, z = 0;
            int a = nbStart[v], b = nbStart[v + 1];
            if (a == b) {
                // A vertex without bound particles stays at its rest position.
                now[v * 3] = rest[v * 3];
                now[v * 3 + 1] = rest[v * 3 + 1];
                now[v * 3 + 2] = rest[v * 3 + 2];
                continue;
            }
            for (int e = a; e < b; e++) {
                int p = nbIdx[e] * 3;
                float c = nbC[e];
                x += c * pos[p];
                y += c * pos[p + 1];
                z += c * pos[p + 2];
            }
            now[v * 3] = x;
            now[v * 3 + 1] = y;
            now[v * 3 + 2] = z;
        }

        // Emit quads from the mesh grid: six faces × S².
        int quads = 6 * S * S;
        // 1536 · 4 · 8 = 49152 floats.
        int need = quads * 4 * Mesh.STRIDE;
        // Output buffers are reused and only ever grow. The light array is not written here.
        if (out.v.length < need)
            out.v = new float[need];
        if (out.color.length < quads * 4)
            out.color = new int[quads * 4];
        float[] ov = out.v;
        float[] nrm = new float[3];
        int q = 0;
        for (int f = 0; f < 6; f++) {
            int base = f * PER_FACE;
            for (int s = 0; s < S; s++)
                for (int t = 0; t < S; t++)
                {
                    // Corner order around the cell is (s,t), (s+1,t), (s+1,t+1), (s,t+1).
                    int[] corners = { base + s * (S + 1) + t, base + (s + 1) * (S + 1) + t,
                            base + (s + 1) * (S + 1) + t + 1, base + s * (S + 1) + t + 1 };
                    for (int c = 0; c < 4; c++) {
                        int v = corners[c];
                        // Recovers s and t from the vertex index for the normal lookup.
                        int vs = (v - base) / (S + 1), vt = (v - base) % (S + 1);
                        normal(base, vs, vt, nrm);
                        int o = (q * 4 + c) * Mesh.STRIDE;
                        ov[o] = now[v * 3];
                        ov[o + 1] = now[v * 3 + 1];
                        ov[o + 2] = now[v * 3 + 2];
                        ov[o + 3] = nrm[0];
                        ov[o + 4] = nrm[1];
                        ov[o + 5] = nrm[2];
                        ov[o + 6] = uv[v * 2];
                        ov[o + 7] = uv[v * 2 + 1];
                        out.color[q * 4 + c] = faceColor[f];
                    }
                    q++;
                }
        }
        out.quads = quads;
    }

    /** Vertex normal from central differences of the current positions; +y if degenerate. */
    private void normal(int base, int s, int t, float[] n) {
        // Clamping at the face border turns the central difference into a one-sided one.
        int s0 = Math.max(0, s - 1), s1 = Math.min(S, s + 1), t0 = Math.max(0, t - 1), t1 = Math.min(S, t + 1);
        int a0 = (base + s0 * (S + 1) + t) * 3, a1 = (base + s1 * (S + 1) + t) * 3;
        int b0 = (base + s * (S + 1) + t0) * 3, b1 = (base + s * (S + 1) + t1) * 3;
        float ax = now[a1] - now[a0], ay = now[a1 + 1] - now[a0 + 1], az = now[a1 + 2] - now[a0 + 2];
        float bx = now[b1] - now[b0], by = now[b1 + 1] - now[b0 + 1], bz = now[b1 + 2] - now[b0 + 2];
        // Cross product of the s and t tangents. It faces outward because of the DS/DT
        // orientation.
        float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len < 1e-9f) {
            n[0] = 0;
            n[1] = 1;
            n[2] = 0;
            return;
        }
        n[0] = nx / len;
        n[1] = ny / len;
        n[2] = nz / len;
    }

    /**
     * Returns the internal buffer, which the next build() overwrites.
     */
    public float[] vertices() {
        return now;
    }
}
