/*
 * Simulates a deformable material as particles on a background grid, one fixed-length tick per
 * call to step. The step copies the grid layout from StaticWorld, marks solid, sticky and skin
 * nodes, and sorts particles by block. It then runs adaptive substeps. In each substep, p2g
 * scatters particle mass, momentum and stress into per-thread grid buffers, and gridUpdate merges
 * them into node velocities with gravity and wall responses. Next, moverBoundary lets each Mover
 * correct node velocities and collect impulse, and g2p gathers velocities back to move particles,
 * update B with plasticity, and push them out of movers and the world. Particle arrays, grid
 * buffers and thread buffers are shared fields reused across steps, and step reorders every
 * particle array, so a particle index taken before a step may name a different particle after it.
 */
package garvetia.sim;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.function.IntConsumer;

/**
 * Material-Point-Method solver with affine (APIC/MLS) particle-grid transfers, elastic stress with
 * yield and flow viscosity, static-world and mover boundaries on the grid, and projection of every
 * particle out of the static world and out of the mover boxes.
 * <p>
 * Particle state is stored structure-of-arrays. Usage: create, {@link #addParticle}/{@link #fillBox},
 * {@link #step} repeatedly, read {@link #x}. Scratch buffers persist across steps.
 */
public final class MpmSolver {

    /** Real-time length of one server tick. */
    public static final float TICK = 0.05f;

    /**
     * Leaves two processors free and caps the count at eight, never going below one; with four
     * available processors this gives 2.
     */
    static final int MAX_THREADS = Math.max(1, Math.min(8, Runtime.getRuntime().availableProcessors() - 2));
    /**
     * Shared by every solver instance; its workers are daemon threads, so an idle pool does not
     * keep the JVM alive.
     */
    static final ForkJoinPool POOL = new ForkJoinPool(MAX_THREADS, pool -> {
        ForkJoinWorkerThread t = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
        t.setDaemon(true);
        t.setName("Garvetia-Sim-" + t.getPoolIndex());
        return t;
    }, null, false);

    public final MpmMaterial mat;
    /**
     * Grid cell size in block units, 1/cellsPerBlock; invDx is its reciprocal.
     */
    public final float dx;
    public final float invDx;
    public final int cellsPerBlock;
    /**
     * Particles per cell along each axis at spawn, which sets the sample spacing to dx/perAxis.
     */
    public final int perAxis;
    /**
     * Volume is the cube of the sample spacing, and mass is that volume times the material
     * density.
     */
    public final float pMass;
    public final float pVol;

    /**
     * Live particle count; the arrays may be longer, and slots at or beyond n are ignored until
     * reused.
     */
    public int n;
    /**
     * Positions and velocities, three floats per particle starting at p*3.
     */
    public float[] x = new float[0];
    public float[] v = new float[0];
    /**
     * Affine velocity matrix, nine floats per particle stored row-major at p*9 (c00, c01, c02,
     * c10, ...). g2p writes it from node velocities and p2g reads it in the next substep.
     */
    public float[] C = new float[0];
    /** Symmetric deformation tensor per particle (xx, yy, zz, xy, xz, yz). */
    public float[] B = new float[0];
    /** Reference position per particle, set at spawn. */
    public float[] R = new float[0];
    /** Source id per particle. */
    public int[] sid = new int[0];
    /** Kernel fill fraction from the last grid-to-particle transfer. */
    public float[] fill = new float[0];

    // --- grid (transient, rebuilt per step but buffers reused) ---
    int gx;
    int gy;
    int gz;
    /**
     * G is the node count gx*gy*gz; node (i, j, k) lives at index (i*gy + j)*gz + k, and every
     * grid loop here uses that layout.
     */
    int G;
    /**
     * Region origin and size in whole blocks, copied from StaticWorld; gx, gy and gz are these
     * sizes times cellsPerBlock.
     */
    int rx0;
    int ry0;
    int rz0;
    int rsx;
    int rsy;
    int rsz;
    /**
     * World position of node 0 on each axis; node i sits at gox + i*dx.
     */
    float gox;
    float goy;
    float goz;
    /**
     * Merged node mass and velocity, valid only inside the span touched in the current substep;
     * the buffers can be longer than G.
     */
    float[] gm = new float[0];
    float[] gvx = new float[0];
    float[] gvy = new float[0];
    float[] gvz = new float[0];
    /**
     * Per-node bits: 0 for a free node, SKIN for a free node beside a solid one, or SOLID with
     * optional STICKY.
     */
    byte[] gflag = new byte[0];

    // --- per-thread scratch ---
    float[][] tm = new float[0][];
    /**
     * Per-thread node mass (tm) and momentum (tvx, tvy, tvz) buffers, each as long as gm, so p2g
     * threads never write the same array.
     */
    float[][] tvx = new float[0][];
    float[][] tvy = new float[0][];
    float[][] tvz = new float[0][];
    /**
     * Inclusive node span that each thread cleared and filled in p2g; an empty range is stored as
     * lo 0 and hi -1.
     */
    int[] tLo = new int[0];
    int[] tHi = new int[0];
    /**
     * Per-thread peak particle speed and projection count, reset at the start of each step and
     * accumulated over its substeps.
     */
    float[] tMax = new float[0];
    int[] tProjected = new int[0];

    /** Speed statistics of the last step (max particle speed over all substeps). */
    public float maxSpeed;
    /**
     * Substep count and wall-clock duration in nanoseconds of the last step.
     */
    public int lastSubsteps;
    public long lastNanos;
    /** Particles projected out of world/mover boxes in the last step. */
    public int projected;

    /**
     * Bits of gflag; setupGrid sets STICKY only together with SOLID.
     */
    static final byte SOLID = 1;
    static final byte STICKY = 2;
    static final byte SKIN = 4;

    /**
     * Example: cellsPerBlock 4 and perAxis 2 give dx 0.25, a sample spacing of 0.125 and pVol
     * 0.125^3 ≈ 0.00195.
     */
    public MpmSolver(MpmMaterial mat, int cellsPerBlock, int perAxis) {
        this.mat = mat;
        this.cellsPerBlock = cellsPerBlock;
        this.dx = 1f / cellsPerBlock;
        this.invDx = cellsPerBlock;
        this.perAxis = perAxis;
        float spacing = dx / perAxis;
        this.pVol = spacing * spacing * spacing;
        this.pMass = mat.density * pVol;
    }

    /** Particle count of a full block with the current sampling density. */
    public int particlesPerBlock() {
        // With the example above, k is 8, giving 512 particles per block.
        int k = cellsPerBlock * perAxis;
        return k * k * k;
    }

    public void ensureCapacity(int count) {
        // Arrays grow together to at least double the current capacity; capacity 100 and count 101
        // give 200. Existing entries are kept and new slots are zero.
        if (x.length >= count * 3) return;
        int cap = Math.max(count, x.length / 3 * 2);
        x = Arrays.copyOf(x, cap * 3);
        v = Arrays.copyOf(v, cap * 3);
        C = Arrays.copyOf(C, cap * 9);
        B = Arrays.copyOf(B, cap * 6);
        R = Arrays.copyOf(R, cap * 3);
        sid = Arrays.copyOf(sid, cap);
        fill = Arrays.copyOf(fill, cap);
    }

    /** Adds one particle; returns its index. */
    public int addParticle(float px, float py, float pz, float vx, float vy, float vz) {
        ensureCapacity(n + 1);
        // The new particle gets its own index as sid and a reference position equal to its spawn
        // point.
        int p = n++;
        sid[p] = p;
        x[p * 3] = px;
        x[p * 3 + 1] = py;
        x[p * 3 + 2] = pz;
        R[p * 3] = px;
        R[p * 3 + 1] = py;
        R[p * 3 + 2] = pz;
        fill[p] = 1f;
        v[p * 3] = vx;
        v[p * 3 + 1] = vy;
        v[p * 3 + 2] = vz;
        // C and B are written explicitly because a reused slot past n can still hold data from a
        // compacted particle.
        Arrays.fill(C, p * 9, p * 9 + 9, 0f);
        // Identity B has det 1 and no deviatoric part, so p2g gives this particle no elastic or
        // pressure stress.
        B[p * 6] = B[p * 6 + 1] = B[p * 6 + 2] = 1f;
        B[p * 6 + 3] = B[p * 6 + 4] = B[p * 6 + 5] = 0f;
        return p;
    }

    /** Fills a jittered sample box with particles. */
    public void fillBox(float x0, float y0, float z0, float x1, float y1, float z1, long seed) {
        float s = dx / perAxis;
        // Samples per axis are the extent over the spacing, rounded, with at least one; a
        // one-block box at spacing 0.125 gives 8 per axis, and all 512 slots are reserved in one
        // ensureCapacity call.
        int nx = Math.max(1, Math.round((x1 - x0) / s));
        int ny = Math.max(1, Math.round((y1 - y0) / s));
        int nz = Math.max(1, Math.round((z1 - z0) / s));
        ensureCapacity(n + nx * ny * nz);
        // The starting state depends only on the seed, so equal seeds give the same sample layout.
        long r = seed * 0x9E3779B97F4A7C15L + 1;
        for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) for (int k = 0; k < nz; k++) {
            // cheap deterministic jitter in [-0.5,0.5)
            r = r * 6364136223846793005L + 1442695040888963407L;
            // Three separate 16-bit slices of the state give the three jitter values; halving them
            // keeps each sample within a quarter spacing of its cell center.
            float jx = ((r >>> 40) & 0xFFFF) / 65536f - 0.5f;
            float jy = ((r >>> 24) & 0xFFFF) / 65536f - 0.5f;
            float jz = ((r >>> 8) & 0xFFFF) / 65536f - 0.5f;
            addParticle(x0 + (i + 0.5f + 0.5f * jx) * s,
                    y0 + (j + 0.5f + 0.5f * jy) * s,
                    z0 + (k + 0.5f + 0.5f * jz) * s, 0f, 0f, 0f);
        }
    }

    /** Removes particles where {@code keep[p]==false}, preserving relative sid order. */
    public void compact(boolean[] keep) {
        // Kept particles move down from p to w, and w never exceeds p, so reading never sees a
        // slot already overwritten in this pass; only sid gets a fresh array.
        int w = 0;
        int[] newSid = new int[sid.length];
        // mark every sid that still has a surviving particle, then number those sids in order
        int[] remap = new int[n];
        Arrays.fill(remap, -1);
        // remap is indexed by sid value, so every sid must be below n.
        for (int p = 0; p < n; p++) if (keep[p]) remap[sid[p]] = 0; // mark alive sources
        int next = 0;
        // Example: sids 0 to 3 with sid 1 gone give 0→0, 2→1 and 3→2, so the relative order is
        // kept.
        for (int s = 0; s < n; s++) if (remap[s] == 0) remap[s] = next++;
        for (int p = 0; p < n; p++) {
            if (!keep[p]) continue;
            if (w != p) {
                System.arraycopy(x, p * 3, x, w * 3, 3);
                System.arraycopy(v, p * 3, v, w * 3, 3);
                System.arraycopy(C, p * 9, C, w * 9, 9);
                System.arraycopy(B, p * 6, B, w * 6, 6);
                System.arraycopy(R, p * 3, R, w * 3, 3);
            }
            // Scalars are copied even when w equals p, because newSid starts out empty.
            fill[w] = fill[p];
            newSid[w] = remap[sid[p]];
            w++;
        }
        sid = newSid;
        n = w;
    }

    /** Appends all particles of another solver with a position offset. */
    public void absorb(MpmSolver other, float dx, float dy, float dz) {
        // The parameter dx shadows the cell-size field here and only means the offset. Velocity, C
        // and B are copied unchanged; positions and reference positions are shifted; sids are
        // offset by this solver's count before the call.
        int base = n;
        ensureCapacity(n + other.n);
        for (int q = 0; q < other.n; q++) {
            int p = n++;
            x[p * 3] = other.x[q * 3] + dx;
            x[p * 3 + 1] = other.x[q * 3 + 1] + dy;
            x[p * 3 + 2] = other.x[q * 3 + 2] + dz;
            System.arraycopy(other.v, q * 3, v, p * 3, 3);
            System.arraycopy(other.C, q * 9, C, p * 9, 9);
            System.arraycopy(other.B, q * 6, B, p * 6, 6);
            R[p * 3] = other.R[q * 3] + dx;
            R[p * 3 + 1] = other.R[q * 3 + 1] + dy;
            R[p * 3 + 2] = other.R[q * 3 + 2] + dz;
            fill[p] = other.fill[q];
            sid[p] = base + other.sid[q];
        }
    }

    /** {@code [minX,minY,minZ,maxX,maxY,maxZ]} of all particles. */
    public float[] bounds() {
        // With no particles the minima stay at MAX_VALUE and the maxima at -MAX_VALUE.
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE,
                -Float.MAX_VALUE};
        for (int p = 0; p < n; p++) {
            for (int a = 0; a < 3; a++) {
                float c = x[p * 3 + a];
                if (c < b[a]) b[a] = c;
                if (c > b[a + 3]) b[a + 3] = c;
            }
        }
        return b;
    }

    /**
     * Reduces the bulk drift: every particle loses up to {@code (1 - keep) * |mean velocity|} of its
     * velocity component along the mean velocity direction (only where that component is positive).
     */
    public void bleedBulkVelocity(float keep) {
        if (n == 0) return;
        double sx = 0;
        double sy = 0;
        double sz = 0;
        for (int p = 0; p < n; p++) {
            sx += v[p * 3];
            sy += v[p * 3 + 1];
            sz += v[p * 3 + 2];
        }
        float cx = (float) (sx / n);
        float cy = (float) (sy / n);
        float cz = (float) (sz / n);
        float c = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
        // A near-zero mean has no usable direction, and returning here also avoids dividing by c.
        if (c < 1e-4f) return;
        float ux = cx / c;
        float uy = cy / c;
        float uz = cz / c;
        float cut = (1f - keep) * c;
        for (int p = 0; p < n; p++) {
            float a = v[p * 3] * ux + v[p * 3 + 1] * uy + v[p * 3 + 2] * uz;
            // Components against or across the mean direction are left alone. Example: c 2 and
            // keep 0.75 give cut 0.5, so a component of 0.3 drops to 0 and one of 1.0 drops to
            // 0.5.
            if (a <= 0f) continue;
            float d = Math.min(a, cut);
            v[p * 3] -= d * ux;
            v[p * 3 + 1] -= d * uy;
            v[p * 3 + 2] -= d * uz;
        }
    }

    /** Max speed over the current particle velocities. */
    public float currentMaxSpeed() {
        float m = 0f;
        for (int p = 0; p < n; p++) {
            // Squared speeds are compared so that only one square root is taken.
            float s = v[p * 3] * v[p * 3] + v[p * 3 + 1] * v[p * 3 + 1] + v[p * 3 + 2] * v[p * 3 + 2];
            if (s > m) m = s;
        }
        return (float) Math.sqrt(m);
    }

    /**
     * The block region (inclusive integer corners) the next tick of this simulation can touch:
     * bounds + one tick of velocity reach + grid halo.
     */
    public int[] regionForNextTick(float extraSpeed) {
        float[] b = bounds();
        // Example: speed 10 and dx 0.25 give a reach of 10*0.05 + 0.625 + 0.75 = 1.875 blocks
        // beyond the bounds on every side.
        float reach = Math.max(currentMaxSpeed(), extraSpeed) * TICK + 2.5f * dx + 0.75f;
        return new int[]{
                (int) Math.floor(b[0] - reach), (int) Math.floor(b[1] - reach), (int) Math.floor(b[2] - reach),
                (int) Math.floor(b[3] + reach), (int) Math.floor(b[4] + reach), (int) Math.floor(b[5] + reach)};
    }

    /** One server tick of simulation (adaptive substeps fill the fixed tick exactly). */
    public void step(StaticWorld world, List<Mover> movers) {
        long t0 = System.nanoTime();
        projected = 0;
        // An empty solver records only the timing; maxSpeed and lastSubsteps keep their old
        // values.
        if (n == 0) {
            lastNanos = System.nanoTime() - t0;
            return;
        }
        // setupGrid must run first, because sortParticles keys particles by the region origin and
        // size it copies from the world.
        setupGrid(world);
        sortParticles();

        // adaptive substep size: CFL on the wave speed plus an explicit viscous bound
        float vmax = currentMaxSpeed();
        float moverMax = 0f;
        for (Mover m : movers) moverMax = Math.max(moverMax, m.speed(TICK));
        // CFL bound. Example: dx 0.25, wave speed 20 and speed 5 give 0.35*0.25/25 = 0.0035.
        float dtMax = 0.35f * dx / (mat.waveSpeed() + Math.max(vmax, moverMax));
        // Explicit viscous bound; the 0.001 floor prevents division by zero for a material with no
        // damping.
        dtMax = Math.min(dtMax, 0.2f * mat.density * dx * dx / Math.max(0.001f, mat.bulkDamping + 2f * mat.damping));
        // Example: dtMax 0.0035 gives ceil(0.05/0.0035) = 15 substeps of 0.05/15 each. The count
        // is held between 4 and 80, so past 80 the substep is longer than dtMax.
        int steps = Math.clamp((int) Math.ceil(TICK / dtMax), 4, 80);
        float dt = TICK / steps;

        // Roughly 700 particles per thread; n 3000 gives 4, capped at MAX_THREADS.
        int threads = Math.clamp(n / 700, 1, MAX_THREADS);
        // This call also zeroes tMax and tProjected, so the totals gathered below cover this step
        // only.
        ensureThreadBuffers(threads);

        float speed = 0f;
        for (int s = 0; s < steps; s++) {
            float f1 = (s + 1f) / steps; // fraction of the tick reached at the end of this substep
            substep(dt, f1, threads, world, movers);
        }
        // g2p already took each thread's maximum over all substeps.
        for (int t = 0; t < threads; t++) {
            speed = Math.max(speed, tMax[t]);
            projected += tProjected[t];
        }
        maxSpeed = speed;
        lastSubsteps = steps;
        lastNanos = System.nanoTime() - t0;
    }

    // ------------------------------------------------------------------ grid path

    private void setupGrid(StaticWorld world) {
        rx0 = world.x0;
        ry0 = world.y0;
        rz0 = world.z0;
        rsx = world.sx;
        rsy = world.sy;
        rsz = world.sz;
        // The grid covers exactly the world region, with cellsPerBlock nodes per block on each
        // axis.
        gx = rsx * cellsPerBlock;
        gy = rsy * cellsPerBlock;
        gz = rsz * cellsPerBlock;
        G = gx * gy * gz;
        gox = rx0 + 0.5f * dx; // grid node #0 start of each axis
        // the y axis is offset by a quarter cell instead of half a cell
        goy = ry0 + 0.25f * dx;
        goz = rz0 + 0.5f * dx;

        // Grows with 25% headroom. Old node data is not cleared because p2g and gridUpdate rewrite
        // the spans they use before reading them.
        if (gm.length < G) {
            int cap = G + (G / 4);
            gm = new float[cap];
            gvx = new float[cap];
            gvy = new float[cap];
            gvz = new float[cap];
            gflag = new byte[cap];
            // thread scratch arrays must match the main grid size
            for (int t = 0; t < tm.length; t++) tm[t] = null;
        }
        // Only the first G flags are cleared; free() and every loop stay inside gx, gy and gz.
        Arrays.fill(gflag, 0, G, (byte) 0);
        int cpb = cellsPerBlock;
        for (int cx = 0; cx < rsx; cx++) for (int cy = 0; cy < rsy; cy++) for (int cz = 0; cz < rsz; cz++) {
            int bx = rx0 + cx;
            int by = ry0 + cy;
            int bz = rz0 + cz;
            // Blocks without world boxes are skipped, so their nodes stay free.
            if (!world.cellHasBoxes(bx, by, bz)) continue;
            for (int i = 0; i < cpb; i++) {
                int gi = cx * cpb + i;
                float px = gox + gi * dx;
                for (int j = 0; j < cpb; j++) {
                    int gj = cy * cpb + j;
                    float py = goy + gj * dx;
                    // Index of node (gi, gj, cz*cpb), so row + k addresses node k of this block
                    // along z.
                    int row = (gi * gy + gj) * gz + cz * cpb;
                    for (int k = 0; k < cpb; k++) {
                        // Each node position is tested against the world; a non-negative result is
                        // a box index into world.flags.
                        int b = world.find(px, py, goz + (cz * cpb + k) * dx);
                        // A world box flagged StaticWorld.STICKY makes its nodes sticky.
                        if (b >= 0) gflag[row + k] = (byte) (SOLID | ((world.flags[b] & StaticWorld.STICKY) != 0 ? STICKY : 0));
                    }
                }
            }
        }
        // free nodes next to any solid node form the skin
        for (int i = 0; i < gx; i++) for (int j = 0; j < gy; j++) {
            int row = (i * gy + j) * gz;
            for (int k = 0; k < gz; k++) {
                if (gflag[row + k] != 0) continue;
                if (!free(i - 1, j, k) || !free(i + 1, j, k) || !free(i, j - 1, k)
                        || !free(i, j + 1, k) || !free(i, j, k - 1) || !free(i, j, k + 1)) {
                    gflag[row + k] = SKIN;
                }
            }
        }
    }

    private void ensureThreadBuffers(int threads) {
        // Existing per-thread buffers survive when the thread count grows; the span, speed and
        // count arrays are replaced outright since they are reset below anyway.
        if (tm.length < threads) {
            tm = Arrays.copyOf(tm, threads);
            tvx = Arrays.copyOf(tvx, threads);
            tvy = Arrays.copyOf(tvy, threads);
            tvz = Arrays.copyOf(tvz, threads);
            tLo = new int[threads];
            tHi = new int[threads];
            tMax = new float[threads];
            tProjected = new int[threads];
        }
        for (int t = 0; t < threads; t++) {
            // Sized to gm's capacity rather than G, so they stay valid until setupGrid reallocates
            // gm and clears tm.
            if (tm[t] == null || tm[t].length < gm.length) {
                tm[t] = new float[gm.length];
                tvx[t] = new float[gm.length];
                tvy[t] = new float[gm.length];
                tvz[t] = new float[gm.length];
            }
            tMax[t] = 0f;
            tProjected[t] = 0;
        }
    }

    /** Counting-sort particles by block cell for cache locality. */
    private void sortParticles() {
        // Stable counting sort. count[c+1] first holds the size of cell c; the prefix sums turn
        // count[c] into the first slot of cell c, and each particle goes to count[key]++ in its
        // original order.
        int cells = rsx * rsy * rsz;
        int[] count = new int[cells + 1];
        int[] key = new int[n];
        for (int p = 0; p < n; p++) {
            // Particles outside the region are clamped into border cells instead of being dropped.
            int cx = Math.clamp((int) Math.floor(x[p * 3]) - rx0, 0, rsx - 1);
            int cy = Math.clamp((int) Math.floor(x[p * 3 + 1]) - ry0, 0, rsy - 1);
            int cz = Math.clamp((int) Math.floor(x[p * 3 + 2]) - rz0, 0, rsz - 1);
            int c = (cx * rsy + cy) * rsz + cz;
            key[p] = c;
            count[c + 1]++;
        }
        for (int c = 0; c < cells; c++) count[c + 1] += count[c];
        // New arrays replace the old ones, so any reference to x or v taken before the step no
        // longer sees updates.
        float[] nx = new float[x.length];
        float[] nv = new float[v.length];
        float[] nC = new float[C.length];
        float[] nB = new float[B.length];
        float[] nR = new float[R.length];
        int[] nSid = new int[sid.length];
        float[] nFill = new float[fill.length];
        for (int p = 0; p < n; p++) {
            int d = count[key[p]]++;
            nFill[d] = fill[p];
            System.arraycopy(x, p * 3, nx, d * 3, 3);
            System.arraycopy(v, p * 3, nv, d * 3, 3);
            System.arraycopy(C, p * 9, nC, d * 9, 9);
            System.arraycopy(B, p * 6, nB, d * 6, 6);
            System.arraycopy(R, p * 3, nR, d * 3, 3);
            nSid[d] = sid[p];
        }
        x = nx;
        v = nv;
        C = nC;
        B = nB;
        R = nR;
        sid = nSid;
        fill = nFill;
    }

    /** Runs {@code body(task)} for {@code task = 0..tasks-1}; task 0 on the caller, the rest on the daemon pool. */
    private static void parallel(int tasks, IntConsumer body) {
        // A single task runs on the caller with no pool handoff.
        if (tasks == 1) {
            body.accept(0);
            return;
        }
        ForkJoinTask<?>[] futures = new ForkJoinTask<?>[tasks - 1];
        for (int t = 1; t < tasks; t++) {
            int taskIndex = t;
            futures[t - 1] = POOL.submit(() -> body.accept(taskIndex));
        }
        // Every submitted task is joined before rethrowing, so no worker is still writing shared
        // arrays when an exception reaches the caller. The caller's exception wins, otherwise the
        // first failing task's.
        RuntimeException err = null;
        try {
            body.accept(0);
        } catch (RuntimeException e) {
            err = e;
        }
        for (ForkJoinTask<?> f : futures) {
            try {
                f.join();
            } catch (RuntimeException e) {
                if (err == null) err = e;
            }
        }
        if (err != null) throw err;
    }

    // ------------------------------------------------------------------ substep

    private void substep(float dt, float f1, int threads, StaticWorld world, List<Mover> movers) {
        // Ceiling split: n 10 with 4 threads gives perThread 3 and ranges [0,3), [3,6), [6,9),
        // [9,10). Because particles are sorted by block, each range tends to cover a compact node
        // span.
        int perThread = (n + threads - 1) / threads;
        // --- P2G ---
        parallel(threads, tIdx -> p2g(tIdx, tIdx * perThread, Math.min(n, (tIdx + 1) * perThread), dt));
        int lo = Integer.MAX_VALUE;
        int hi = -1;
        // Union of the non-empty thread spans; no node outside it got mass in this substep.
        for (int t = 0; t < threads; t++) if (tHi[t] >= tLo[t]) {
            lo = Math.min(lo, tLo[t]);
            hi = Math.max(hi, tHi[t]);
        }
        // If every thread range was empty, the grid and G2P phases are skipped.
        if (hi < 0) return;
        // --- grid update (merges thread contributions; sparse span) ---
        final int glo = lo;
        final int ghi = hi;
        // Chunk length is the span length divided by the thread count, rounded up, so the chunks
        // cover glo to ghi inclusive; chunks past the end are empty.
        int chunk = (ghi - glo + threads) / threads;
        parallel(threads, c -> gridUpdate(glo + c * chunk, Math.min(ghi + 1, glo + (c + 1) * chunk), threads, dt));
        // --- mover boundaries (single-threaded; collects impulses) ---
        for (Mover m : movers) moverBoundary(m, f1, dt, glo, ghi);
        // --- G2P ---
        parallel(threads, tIdx -> g2p(tIdx, tIdx * perThread, Math.min(n, (tIdx + 1) * perThread), dt, f1, world, movers));
    }

    private void p2g(int t, int a, int b, float dt) {
        // An empty range still publishes an empty span, so gridUpdate ignores this thread's
        // buffers.
        if (a >= b) {
            tLo[t] = 0;
            tHi[t] = -1;
            return;
        }
        float[] m = tm[t];
        float[] px = tvx[t];
        float[] py = tvy[t];
        float[] pz = tvz[t];
        int sy = gz;
        int sx = gy * gz;
        int lo = Integer.MAX_VALUE;
        int hi = -1;
        for (int p = a; p < b; p++) {
            // The first pass finds the lowest and highest stencil base index, so only that span
            // needs zeroing instead of the whole buffer.
            int bi = (int) Math.floor((x[p * 3] - gox) * invDx - 0.5f);
            int bj = (int) Math.floor((x[p * 3 + 1] - goy) * invDx - 0.5f);
            int bk = (int) Math.floor((x[p * 3 + 2] - goz) * invDx - 0.5f);
            int idx = bi * sx + bj * sy + bk;
            if (idx < lo) lo = idx;
            if (idx > hi) hi = idx;
        }
        // Extends the highest base to the far corner of its 3x3x3 stencil: +2 in i, j and k.
        hi += 2 * sx + 2 * sy + 2;
        lo = Math.max(lo, 0);
        hi = Math.min(hi, G - 1);
        tLo[t] = lo;
        tHi[t] = hi;
        Arrays.fill(m, lo, hi + 1, 0f);
        Arrays.fill(px, lo, hi + 1, 0f);
        Arrays.fill(py, lo, hi + 1, 0f);
        Arrays.fill(pz, lo, hi + 1, 0f);

        float mass = pMass;
        // 4/dx^2, the inverse inertia factor of the quadratic kernel, folded into the stress term
        // here and into C in g2p.
        float D = 4f * invDx * invDx;
        float mu = mat.shear;
        float K = mat.bulk;
        float ev = 2f * mat.damping;
        float zeta = mat.bulkDamping;
        float st = mat.surfaceTension;
        // Folding stress into A lets one matrix deliver both stress force and affine velocity to
        // each node.
        float stressScale = -dt * pVol * D;
        float h = dx;

        for (int p = a; p < b; p++) {
            int p3 = p * 3;
            int p6 = p * 6;
            int p9 = p * 9;
            float bxx = B[p6];
            float byy = B[p6 + 1];
            float bzz = B[p6 + 2];
            float bxy = B[p6 + 3];
            float bxz = B[p6 + 4];
            float byz = B[p6 + 5];
            // det(B), clamped away from zero
            float det = bxx * (byy * bzz - byz * byz) - bxy * (bxy * bzz - byz * bxz) + bxz * (bxy * byz - byy * bxz);
            // The negated test also replaces a NaN determinant with the floor.
            if (!(det > 1e-6f)) det = 1e-6f;
            // det^(-1/3), used to scale the shear modulus.
            float jm23 = (float) Math.cbrt(1.0 / det);
            float tr3 = (bxx + byy + bzz) * (1f / 3f);
            float k = mu * jm23;
            // Pressure-like term, zero for an undeformed particle whose det is 1.
            float pv = 0.5f * K * (det - 1f);
            float c00 = C[p9];
            float c01 = C[p9 + 1];
            float c02 = C[p9 + 2];
            float c10 = C[p9 + 3];
            float c11 = C[p9 + 4];
            float c12 = C[p9 + 5];
            float c20 = C[p9 + 6];
            float c21 = C[p9 + 7];
            float c22 = C[p9 + 8];
            float trc = c00 + c11 + c22;
            // stress: deviatoric elastic part, pressure, surface-tension term on partly filled
            // kernels, bulk and shear viscous damping
            float pvd = pv + st * Math.clamp(1f - fill[p], 0f, 1f)
                    + (zeta - ev * (1f / 3f)) * trc;
            // Each diagonal entry has the deviatoric elastic part k*(B - tr/3), the shared
            // pressure, surface-tension and bulk-viscous term pvd, and shear viscosity times C;
            // off-diagonals use the symmetric part of C. The surface-tension part grows as fill
            // drops: fill 0.4 adds 0.6*st.
            float txx = k * (bxx - tr3) + pvd + ev * c00;
            float tyy = k * (byy - tr3) + pvd + ev * c11;
            float tzz = k * (bzz - tr3) + pvd + ev * c22;
            float txy = k * bxy + ev * 0.5f * (c01 + c10);
            float txz = k * bxz + ev * 0.5f * (c02 + c20);
            float tyz = k * byz + ev * 0.5f * (c12 + c21);
            // affine momentum matrix A = stress*scale + mass*C
            float a00 = stressScale * txx + mass * c00;
            float a01 = stressScale * txy + mass * c01;
            float a02 = stressScale * txz + mass * c02;
            float a10 = stressScale * txy + mass * c10;
            float a11 = stressScale * tyy + mass * c11;
            float a12 = stressScale * tyz + mass * c12;
            float a20 = stressScale * txz + mass * c20;
            float a21 = stressScale * tyz + mass * c21;
            float a22 = stressScale * tzz + mass * c22;
            float mvx = mass * v[p3];
            float mvy = mass * v[p3 + 1];
            float mvz = mass * v[p3 + 2];

            // Position in grid units. bi is the lowest of the three nodes the kernel reaches, so
            // fx lies in [0.5, 1.5).
            float gxp = (x[p3] - gox) * invDx;
            float gyp = (x[p3 + 1] - goy) * invDx;
            float gzp = (x[p3 + 2] - goz) * invDx;
            int bi = (int) Math.floor(gxp - 0.5f);
            int bj = (int) Math.floor(gyp - 0.5f);
            int bk = (int) Math.floor(gzp - 0.5f);
            float fx = gxp - bi;
            float fy = gyp - bj;
            float fz = gzp - bk;
            // Quadratic B-spline weights of nodes bi, bi+1 and bi+2, which sum to 1; fx 1 gives
            // 0.125, 0.75 and 0.125.
            float wx0 = 0.5f * (1.5f - fx) * (1.5f - fx);
            float wx1 = 0.75f - (fx - 1f) * (fx - 1f);
            float wx2 = 0.5f * (fx - 0.5f) * (fx - 0.5f);
            float wy0 = 0.5f * (1.5f - fy) * (1.5f - fy);
            float wy1 = 0.75f - (fy - 1f) * (fy - 1f);
            float wy2 = 0.5f * (fy - 0.5f) * (fy - 0.5f);
            float wz0 = 0.5f * (1.5f - fz) * (1.5f - fz);
            float wz1 = 0.75f - (fz - 1f) * (fz - 1f);
            float wz2 = 0.5f * (fz - 0.5f) * (fz - 0.5f);
            int base = bi * sx + bj * sy + bk;
            for (int i = 0; i < 3; i++) {
                float wi = i == 0 ? wx0 : i == 1 ? wx1 : wx2;
                // Offset from the particle to the node in world units: node bi+i minus the
                // particle at bi+fx.
                float dxp = (i - fx) * h;
                for (int j = 0; j < 3; j++) {
                    float wij = wi * (j == 0 ? wy0 : j == 1 ? wy1 : wy2);
                    float dyp = (j - fy) * h;
                    // A*dpos without its z column, which the inner loop adds per kk.
                    float ax = mvx + a00 * dxp + a01 * dyp;
                    float ay = mvy + a10 * dxp + a11 * dyp;
                    float az = mvz + a20 * dxp + a21 * dyp;
                    int row = base + i * sx + j * sy;
                    for (int kk = 0; kk < 3; kk++) {
                        float w = wij * (kk == 0 ? wz0 : kk == 1 ? wz1 : wz2);
                        float dzp = (kk - fz) * h;
                        int idx = row + kk;
                        // Each thread writes only its own buffers, so these additions need no
                        // synchronization.
                        m[idx] += w * mass;
                        px[idx] += w * (ax + a02 * dzp);
                        py[idx] += w * (ay + a12 * dzp);
                        pz[idx] += w * (az + a22 * dzp);
                    }
                }
            }
        }
    }

    private void gridUpdate(int a, int b, int threads, float dt) {
        // Gravity acts along y only, as a velocity drop per substep.
        float g = mat.gravity * dt;
        int sx = gy * gz;
        int sy = gz;
        for (int idx = a; idx < b; idx++) {
            float m = 0f;
            float px = 0f;
            float py = 0f;
            float pz = 0f;
            // Sums only the threads whose span covers idx; outside its span a thread's buffer
            // holds data from earlier substeps.
            for (int t = 0; t < threads; t++) {
                if (idx >= tLo[t] && idx <= tHi[t]) {
                    m += tm[t][idx];
                    px += tvx[t][idx];
                    py += tvy[t][idx];
                    pz += tvz[t][idx];
                }
            }
            gm[idx] = m;
            // Nodes with no mass get zero velocity so later readers find no old values.
            if (m <= 1e-12f) {
                gvx[idx] = gvy[idx] = gvz[idx] = 0f;
                continue;
            }
            float inv = 1f / m;
            float vx = px * inv;
            float vy = py * inv - g;
            float vz = pz * inv;
            byte f = gflag[idx];
            if (f != 0) {
                // Recovers (i, j, k) from the flat index.
                int i = idx / sx;
                int j = (idx / sy) % gy;
                int k = idx % gz;
                // The normal points toward free neighbours, and opposite free sides cancel; a node
                // whose only free neighbour is at j+1 gets (0, 1, 0).
                float nx = (free(i - 1, j, k) ? -1 : 0) + (free(i + 1, j, k) ? 1 : 0);
                float ny = (free(i, j - 1, k) ? -1 : 0) + (free(i, j + 1, k) ? 1 : 0);
                float nz = (free(i, j, k - 1) ? -1 : 0) + (free(i, j, k + 1) ? 1 : 0);
                float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                if ((f & SOLID) == 0) {
                    // skin node: only inbound velocity is resolved
                    if (len > 0f) {
                        nx /= len;
                        ny /= len;
                        nz /= len;
                        float vn = vx * nx + vy * ny + vz * nz;
                        if (vn < 0f) {
                            float[] out = boundary(vx, vy, vz, nx, ny, nz, m, dt, 0f, mat.friction);
                            vx = out[0];
                            vy = out[1];
                            vz = out[2];
                        }
                    }
                } else if (len == 0f) {
                    // solid node enclosed on every side
                    vx = vy = vz = 0f;
                } else {
                    nx /= len;
                    ny /= len;
                    nz /= len;
                    // Sticky walls use the sticky adhesion stress and a friction of 1e9, which
                    // boundary reads as the sticky marker.
                    boolean sticky = (f & STICKY) != 0;
                    float[] out = boundary(vx, vy, vz, nx, ny, nz, m, dt,
                            sticky ? mat.stickyAdhesion : mat.adhesion, sticky ? 1e9f : mat.friction);
                    vx = out[0];
                    vy = out[1];
                    vz = out[2];
                }
            }
            gvx[idx] = vx;
            gvy[idx] = vy;
            gvz[idx] = vz;
        }
    }

    private boolean free(int i, int j, int k) {
        // Neighbours outside the grid and skin nodes both count as free.
        if (i < 0 || j < 0 || k < 0 || i >= gx || j >= gy || k >= gz) return true;
        return (gflag[(i * gy + j) * gz + k] & SOLID) == 0;
    }

    /**
     * Boundary response on one node with unit normal {@code (nx,ny,nz)}: inbound velocity has its
     * normal part removed and the tangential part reduced by Coulomb friction; outbound velocity is
     * held back by up to the adhesion stress, and fully stopped on sticky walls when fully held.
     */
    private float[] boundary(float vx, float vy, float vz, float nx, float ny, float nz,
                             float m, float dt, float adhesionStress, float friction) {
        float vn = vx * nx + vy * ny + vz * nz;
        float fx, fy, fz;
        if (vn < 0f) {
            fx = vx - vn * nx;
            fy = vy - vn * ny;
            fz = vz - vn * nz;
            float vt = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
            // Coulomb test: a tangential speed within friction*|vn| is stopped. Example: vn -1,
            // friction 0.5 and vt 2 give s 0.75 and a tangential speed of 1.5, while vt 0.4 would
            // stop.
            if (vt <= -friction * vn) {
                fx = fy = fz = 0f;
            } else {
                float s = 1f + friction * vn / vt;
                fx *= s;
                fy *= s;
                fz *= s;
            }
        } else {
            // Turns a stress over one cell face into a velocity change for node mass m. Example:
            // adhesion 10, dx 0.25, dt 0.01 and m 0.5 give a hold of 0.0125.
            float hold = adhesionStress * dx * dx * dt / m;
            float cut = Math.min(vn, hold);
            fx = vx - cut * nx;
            fy = vy - cut * ny;
            fz = vz - cut * nz;
            // Only true when hold is at least vn, meaning the whole outward motion was held.
            if (cut == vn && friction > 100f) { // sticky wall: the node stops completely
                fx = fy = fz = 0f;
            }
        }
        return new float[]{fx, fy, fz};
    }

    /**
     * Resolves one mover box against the node field. Pushing movers block inbound relative velocity
     * along their motion, including a one-cell margin on their leading faces; nodes inside the box
     * get a boundary response relative to the mover velocity. The momentum change is accumulated
     * into {@link Mover#impulseX}/{@code Y}/{@code Z}. Only nodes in this substep's span
     * {@code [lo, hi]} are read; the others hold data from earlier substeps or grids.
     */
    private void moverBoundary(Mover mv, float f1, float dt, int lo, int hi) {
        // Box corners at the end of this substep: the tick-start corners plus f1 of the per-tick
        // displacement.
        float bx0 = mv.x0 + f1 * mv.dx;
        float by0 = mv.y0 + f1 * mv.dy;
        float bz0 = mv.z0 + f1 * mv.dz;
        float bx1 = mv.x1 + f1 * mv.dx;
        float by1 = mv.y1 + f1 * mv.dy;
        float bz1 = mv.z1 + f1 * mv.dz;
        // Velocity assumes the displacement is covered over exactly one tick.
        float ux = mv.dx / TICK;
        float uy = mv.dy / TICK;
        float uz = mv.dz / TICK;
        float speed = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
        // press movers push only while moving down, other hard movers above a minimum speed
        boolean pushing = !mv.soft
                && (mv.press ? uy < -1e-4f : speed > 0.5f);
        // The margin only extends faces the box moves toward; a box moving in +x extends its node
        // range by dx past x1.
        float ex = pushing && ux > 0f ? dx : 0f; // one-cell margin on the leading faces
        float wx = pushing && ux < 0f ? dx : 0f;
        float ey = pushing && uy > 0f ? dx : 0f;
        float wy = pushing && uy < 0f ? dx : 0f;
        float ez = pushing && uz > 0f ? dx : 0f;
        float wz = pushing && uz < 0f ? dx : 0f;
        // Node index range covering the extended box, clipped to the grid.
        int i0 = Math.max(0, (int) Math.ceil((bx0 - wx - gox) * invDx));
        int i1 = Math.min(gx - 1, (int) Math.floor((bx1 + ex - gox) * invDx));
        int j0 = Math.max(0, (int) Math.ceil((by0 - wy - goy) * invDx));
        int j1 = Math.min(gy - 1, (int) Math.floor((by1 + ey - goy) * invDx));
        int k0 = Math.max(0, (int) Math.ceil((bz0 - wz - goz) * invDx));
        int k1 = Math.min(gz - 1, (int) Math.floor((bz1 + ez - goz) * invDx));
        double jx = 0;
        double jy = 0;
        double jz = 0;
        double touched = 0;
        for (int i = i0; i <= i1; i++) {
            float px = gox + i * dx;
            for (int j = j0; j <= j1; j++) {
                float py = goy + j * dx;
                for (int k = k0; k <= k1; k++) {
                    int idx = (i * gy + j) * gz + k;
                    if (idx < lo || idx > hi) continue;
                    float m = gm[idx];
                    if (m <= 1e-12f) continue;
                    float pz = goz + k * dx;
                    // Strict inequalities: nodes exactly on a face count as outside and are
                    // handled only as margin nodes.
                    boolean inside = px > bx0 && px < bx1 && py > by0 && py < by1 && pz > bz0 && pz < bz1;
                    float ovx = gvx[idx];
                    float ovy = gvy[idx];
                    float ovz = gvz[idx];
                    if (!inside) {
                        if (!pushing) continue;
                        // A pushing mover always has nonzero speed, so this division is defined.
                        float nx = ux / speed;
                        float ny = uy / speed;
                        float nz = uz / speed;
                        // Removes only the relative velocity opposing the motion. Example: a mover
                        // at 2 downward and a node at 0.5 downward give vn -1.5, and the node ends
                        // at 2 downward.
                        float vn = (gvx[idx] - ux) * nx + (gvy[idx] - uy) * ny + (gvz[idx] - uz) * nz;
                        if (vn < 0f) {
                            gvx[idx] -= vn * nx;
                            gvy[idx] -= vn * ny;
                            gvz[idx] -= vn * nz;
                            // Impulse is the node's momentum change, accumulated in double.
                            jx += m * (gvx[idx] - ovx);
                            jy += m * (gvy[idx] - ovy);
                            jz += m * (gvz[idx] - ovz);
                            touched += m;
                        }
                        continue;
                    }
                    float nx;
                    float ny;
                    float nz;
                    // Pushing movers use their direction of motion as the normal; other movers use
                    // the outward normal of the nearest face.
                    if (pushing) {
                        nx = ux / speed;
                        ny = uy / speed;
                        nz = uz / speed;
                    } else {
                        float[] n = nearestFace(px, py, pz, bx0, by0, bz0, bx1, by1, bz1);
                        nx = n[0];
                        ny = n[1];
                        nz = n[2];
                    }
                    float rx = gvx[idx] - ux;
                    float ry = gvy[idx] - uy;
                    float rz = gvz[idx] - uz;
                    float[] out;
                    // Soft movers only cancel inbound relative normal velocity, with no friction
                    // or adhesion.
                    if (mv.soft) {
                        float vn = rx * nx + ry * ny + rz * nz;
                        if (vn < 0f) {
                            rx -= vn * nx;
                            ry -= vn * ny;
                            rz -= vn * nz;
                        }
                        out = new float[]{rx, ry, rz};
                    } else {
                        // Hard movers get the same wall response as static solids, computed in the
                        // mover's frame.
                        out = boundary(rx, ry, rz, nx, ny, nz, m, dt,
                                mv.sticky ? mat.stickyAdhesion : mat.adhesion,
                                mv.sticky ? 1e9f : mat.friction);
                    }
                    // Converts back to the world frame.
                    gvx[idx] = out[0] + ux;
                    gvy[idx] = out[1] + uy;
                    gvz[idx] = out[2] + uz;
                    jx += m * (gvx[idx] - ovx);
                    jy += m * (gvy[idx] - ovy);
                    jz += m * (gvz[idx] - ovz);
                    touched += m;
                }
            }
        }
        mv.impulseX += jx;
        mv.impulseY += jy;
        mv.impulseZ += jz;
        // touchedMass keeps the largest single-substep total rather than a sum, and this method
        // never resets it.
        mv.touchedMass = Math.max(mv.touchedMass, touched);
    }

    /**
     * Ties keep the earlier face in the order -x, +x, -y, +y, -z, +z.
     */
    private static float[] nearestFace(float px, float py, float pz,
                                       float x0, float y0, float z0, float x1, float y1, float z1) {
        // outward normal of the box face closest to the point
        float best = px - x0;
        float[] n = {-1, 0, 0};
        if (x1 - px < best) { best = x1 - px; n = new float[]{1, 0, 0}; }
        if (py - y0 < best) { best = py - y0; n = new float[]{0, -1, 0}; }
        if (y1 - py < best) { best = y1 - py; n = new float[]{0, 1, 0}; }
        if (pz - z0 < best) { best = pz - z0; n = new float[]{0, 0, -1}; }
        if (z1 - pz < best) n = new float[]{0, 0, 1};
        return n;
    }

    // ------------------------------------------------------------------ G2P

    private void g2p(int t, int a, int b, float dt, float f1, StaticWorld world, List<Mover> movers) {
        int sy = gz;
        int sx = gy * gz;
        float D = 4f * invDx * invDx;
        float h = dx;
        float mu = mat.shear;
        // Yield threshold on the deviatoric stress norm: sqrt(2/3) times the material yield.
        float yieldK = (float) Math.sqrt(2.0 / 3.0) * mat.yield;
        float eta = mat.flowViscosity;
        // Reciprocal of the particle mass a full cell holds at spawn density, so fill is about 1
        // deep inside and falls toward the surface.
        float invFullNode = 1f / (pMass * perAxis * perAxis * perAxis);

        // These bounds keep every particle's 3x3x3 stencil inside the grid. At x = rx0 + 1.01dx,
        // gxp is 0.51 and bi is 0; at the top, gxp is at most gx - 1.8, so bi + 2 is at most gx -
        // 1. On y, the quarter-cell origin gives 0.76 and gy - 1.55, which is still inside.
        float lo0 = rx0 + 1.01f * dx;
        float lo1 = ry0 + 1.01f * dx;
        float lo2 = rz0 + 1.01f * dx;
        float hi0 = rx0 + rsx - 1.3f * dx;
        float hi1 = ry0 + rsy - 1.3f * dx;
        float hi2 = rz0 + rsz - 1.3f * dx;

        float vmax2 = 0f;
        int proj = 0;

        for (int p = a; p < b; p++) {
            int p3 = p * 3;
            int p6 = p * 6;
            int p9 = p * 9;
            float gxp = (x[p3] - gox) * invDx;
            float gyp = (x[p3 + 1] - goy) * invDx;
            float gzp = (x[p3 + 2] - goz) * invDx;
            int bi = (int) Math.floor(gxp - 0.5f);
            int bj = (int) Math.floor(gyp - 0.5f);
            int bk = (int) Math.floor(gzp - 0.5f);
            float fx = gxp - bi;
            float fy = gyp - bj;
            float fz = gzp - bk;
            float wx0 = 0.5f * (1.5f - fx) * (1.5f - fx);
            float wx1 = 0.75f - (fx - 1f) * (fx - 1f);
            float wx2 = 0.5f * (fx - 0.5f) * (fx - 0.5f);
            float wy0 = 0.5f * (1.5f - fy) * (1.5f - fy);
            float wy1 = 0.75f - (fy - 1f) * (fy - 1f);
            float wy2 = 0.5f * (fy - 0.5f) * (fy - 0.5f);
            float wz0 = 0.5f * (1.5f - fz) * (1.5f - fz);
            float wz1 = 0.75f - (fz - 1f) * (fz - 1f);
            float wz2 = 0.5f * (fz - 0.5f) * (fz - 0.5f);

            int base = bi * sx + bj * sy + bk;
            float nvx = 0f;
            float nvy = 0f;
            float nvz = 0f;
            float around = 0f;
            // M = sum w * vn * dpos^T
            float b00 = 0f;
            float b01 = 0f;
            float b02 = 0f;
            float b10 = 0f;
            float b11 = 0f;
            float b12 = 0f;
            float b20 = 0f;
            float b21 = 0f;
            float b22 = 0f;
            for (int i = 0; i < 3; i++) {
                float wi = i == 0 ? wx0 : i == 1 ? wx1 : wx2;
                float dxp = (i - fx) * h;
                for (int j = 0; j < 3; j++) {
                    float wij = wi * (j == 0 ? wy0 : j == 1 ? wy1 : wy2);
                    float dyp = (j - fy) * h;
                    int row = base + i * sx + j * sy;
                    for (int kk = 0; kk < 3; kk++) {
                        float w = wij * (kk == 0 ? wz0 : kk == 1 ? wz1 : wz2);
                        float dzp = (kk - fz) * h;
                        int idx = row + kk;
                        float ux = w * gvx[idx];
                        float uy = w * gvy[idx];
                        float uz = w * gvz[idx];
                        // Kernel-weighted node mass around the particle, used for fill.
                        around += w * gm[idx];
                        nvx += ux;
                        nvy += uy;
                        nvz += uz;
                        b00 += ux * dxp;
                        b01 += ux * dyp;
                        b02 += ux * dzp;
                        b10 += uy * dxp;
                        b11 += uy * dyp;
                        b12 += uy * dzp;
                        b20 += uz * dxp;
                        b21 += uz * dyp;
                        b22 += uz * dzp;
                    }
                }
            }
            // APIC gradient estimate, C = D * sum of w v dpos^T.
            float c00 = D * b00;
            float c01 = D * b01;
            float c02 = D * b02;
            float c10 = D * b10;
            float c11 = D * b11;
            float c12 = D * b12;
            float c20 = D * b20;
            float c21 = D * b21;
            float c22 = D * b22;
            // Uses this substep's node masses; p2g reads it in the next substep.
            fill[p] = around * invFullNode;

            // --- integrate position + deformation ---
            float nx = x[p3] + dt * nvx;
            float ny = x[p3 + 1] + dt * nvy;
            float nz = x[p3 + 2] + dt * nvz;
            // B' = (I + dt*C) * B * (I + dt*C)^T, stored symmetric
            float f00 = 1f + dt * c00;
            float f01 = dt * c01;
            float f02 = dt * c02;
            float f10 = dt * c10;
            float f11 = 1f + dt * c11;
            float f12 = dt * c12;
            float f20 = dt * c20;
            float f21 = dt * c21;
            float f22 = 1f + dt * c22;
            float bxx = B[p6];
            float byy = B[p6 + 1];
            float bzz = B[p6 + 2];
            float bxy = B[p6 + 3];
            float bxz = B[p6 + 4];
            float byz = B[p6 + 5];
            float m00 = f00 * bxx + f01 * bxy + f02 * bxz;
            float m01 = f00 * bxy + f01 * byy + f02 * byz;
            float m02 = f00 * bxz + f01 * byz + f02 * bzz;
            float m10 = f10 * bxx + f11 * bxy + f12 * bxz;
            float m11 = f10 * bxy + f11 * byy + f12 * byz;
            float m12 = f10 * bxz + f11 * byz + f12 * bzz;
            float m20 = f20 * bxx + f21 * bxy + f22 * bxz;
            float m21 = f20 * bxy + f21 * byy + f22 * byz;
            float m22 = f20 * bxz + f21 * byz + f22 * bzz;
            // Second half of F*B*F^T; only the six upper entries are kept.
            float nxx = m00 * f00 + m01 * f01 + m02 * f02;
            float nyy = m10 * f10 + m11 * f11 + m12 * f12;
            float nzz = m20 * f20 + m21 * f21 + m22 * f22;
            float nxy = m00 * f10 + m01 * f11 + m02 * f12;
            float nxz = m00 * f20 + m01 * f21 + m02 * f22;
            float nyz = m10 * f20 + m11 * f21 + m12 * f22;
            float det = nxx * (nyy * nzz - nyz * nyz) - nxy * (nxy * nzz - nyz * nxz) + nxz * (nxy * nyz - nyy * nxz);
            // A collapsed or inverted deformation, or any NaN in the new position or velocity,
            // marks the particle bad.
            boolean bad = !(det > 1e-4f) || Float.isNaN(nx + ny + nz + nvx + nvy + nvz);
            if (!bad) {
                // plasticity: clamp J, then radially return devB to the yield surface
                if (det < 0.25f || det > 4f) {
                    float target = Math.clamp(det, 0.25f, 4f);
                    float s = (float) Math.cbrt(target / det);
                    nxx *= s;
                    nyy *= s;
                    nzz *= s;
                    nxy *= s;
                    nxz *= s;
                    nyz *= s;
                    det = target;
                }
                // B normalized to unit determinant: tr3 is its mean diagonal and d its deviatoric
                // part.
                float jm23 = (float) Math.cbrt(1.0 / det);
                float tr3 = (nxx + nyy + nzz) * (1f / 3f) * jm23;
                float dxx = nxx * jm23 - tr3;
                float dyy = nyy * jm23 - tr3;
                float dzz = nzz * jm23 - tr3;
                float dxy = nxy * jm23;
                float dxz = nxz * jm23;
                float dyz = nyz * jm23;
                float snorm = mu * (float) Math.sqrt(dxx * dxx + dyy * dyy + dzz * dzz
                        + 2f * (dxy * dxy + dxz * dxz + dyz * dyz));
                float over = snorm - yieldK;
                if (over > 0f) {
                    float mubar = mu * tr3;
                    // return step damped by the flow viscosity
                    float dg = over / (2f * mubar + eta / dt);
                    float s = 1f - 2f * mubar * dg / snorm;
                    dxx *= s;
                    dyy *= s;
                    dzz *= s;
                    dxy *= s;
                    dxz *= s;
                    dyz *= s;
                    float axx = dxx + tr3;
                    float ayy = dyy + tr3;
                    float azz = dzz + tr3;
                    // Rebuilds the normalized matrix and rescales it so its determinant equals det
                    // again, keeping the volume from before the return.
                    float d2 = axx * (ayy * azz - dyz * dyz) - dxy * (dxy * azz - dyz * dxz)
                            + dxz * (dxy * dyz - ayy * dxz);
                    float scale = (float) Math.cbrt(det / Math.max(d2, 1e-6f));
                    nxx = axx * scale;
                    nyy = ayy * scale;
                    nzz = azz * scale;
                    nxy = dxy * scale;
                    nxz = dxz * scale;
                    nyz = dyz * scale;
                }
            }
            if (bad) { // reset a numerically blown-up particle where it stands
                nx = x[p3];
                ny = x[p3 + 1];
                nz = x[p3 + 2];
                nvx = nvy = nvz = 0f;
                nxx = nyy = nzz = 1f;
                nxy = nxz = nyz = 0f;
                C[p9] = C[p9 + 1] = C[p9 + 2] = C[p9 + 3] = C[p9 + 4] = C[p9 + 5] = C[p9 + 6] = C[p9 + 7] = C[p9 + 8] = 0f;
            } else {
                C[p9] = c00;
                C[p9 + 1] = c01;
                C[p9 + 2] = c02;
                C[p9 + 3] = c10;
                C[p9 + 4] = c11;
                C[p9 + 5] = c12;
                C[p9 + 6] = c20;
                C[p9 + 7] = c21;
                C[p9 + 8] = c22;
            }
            B[p6] = nxx;
            B[p6 + 1] = nyy;
            B[p6 + 2] = nzz;
            B[p6 + 3] = nxy;
            B[p6 + 4] = nxz;
            B[p6 + 5] = nyz;

            // --- boundaries: movers, then static geometry ---
            x[p3] = nx;
            x[p3 + 1] = ny;
            x[p3 + 2] = nz;
            v[p3] = nvx;
            v[p3 + 1] = nvy;
            v[p3 + 2] = nvz;
            // Movers push in list order; a particle inside several boxes can be projected several
            // times and is counted each time.
            int mc = movers.size();
            for (int mi = 0; mi < mc; mi++) {
                if (pushOutOfMover(movers.get(mi), p3, f1)) proj++;
            }
            // The world pass runs last, so its correction is the final one. A non-negative face
            // index makes one velocity component non-positive or non-negative; any other
            // non-negative value stops the particle.
            int face = world.pushOut(x, p3);
            if (face >= 0) {
                proj++;
                switch (face) {
                    case 0 -> v[p3] = Math.min(v[p3], 0f);
                    case 1 -> v[p3] = Math.max(v[p3], 0f);
                    case 2 -> v[p3 + 1] = Math.min(v[p3 + 1], 0f);
                    case 3 -> v[p3 + 1] = Math.max(v[p3 + 1], 0f);
                    case 4 -> v[p3 + 2] = Math.min(v[p3 + 2], 0f);
                    case 5 -> v[p3 + 2] = Math.max(v[p3 + 2], 0f);
                    default -> v[p3] = v[p3 + 1] = v[p3 + 2] = 0f;
                }
            }
            // keep particles inside the grid span
            if (x[p3] < lo0 || x[p3] > hi0 || x[p3 + 1] < lo1 || x[p3 + 1] > hi1
                    || x[p3 + 2] < lo2 || x[p3 + 2] > hi2) {
                // A clamped particle loses all its velocity.
                x[p3] = Math.clamp(x[p3], lo0, hi0);
                x[p3 + 1] = Math.clamp(x[p3 + 1], lo1, hi1);
                x[p3 + 2] = Math.clamp(x[p3 + 2], lo2, hi2);
                v[p3] = v[p3 + 1] = v[p3 + 2] = 0f;
            }

            float s2 = v[p3] * v[p3] + v[p3 + 1] * v[p3 + 1] + v[p3 + 2] * v[p3 + 2];
            if (s2 > vmax2) vmax2 = s2;
        }
        // Taking the max with the stored value keeps the largest speed across substeps.
        tMax[t] = Math.max(tMax[t], (float) Math.sqrt(vmax2));
        tProjected[t] += proj;
    }

    /**
     * Pushes a particle out of one mover box. Pushing movers eject it along their dominant axis of
     * motion; otherwise it leaves through the nearest face. Returns whether the particle was inside.
     */
    private boolean pushOutOfMover(Mover mv, int p3, float f1) {
        float x0 = mv.x0 + f1 * mv.dx;
        float y0 = mv.y0 + f1 * mv.dy;
        float z0 = mv.z0 + f1 * mv.dz;
        float x1 = mv.x1 + f1 * mv.dx;
        float y1 = mv.y1 + f1 * mv.dy;
        float z1 = mv.z1 + f1 * mv.dz;
        float px = x[p3];
        float py = x[p3 + 1];
        float pz = x[p3 + 2];
        // Particles exactly on a face are treated as outside.
        if (px <= x0 || px >= x1 || py <= y0 || py >= y1 || pz <= z0 || pz >= z1) return false;
        float ux = mv.dx / TICK;
        float uy = mv.dy / TICK;
        float uz = mv.dz / TICK;
        float speed = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
        float eps = 0.001f;
        int axis;
        boolean positive;
        // Same pushing rule as moverBoundary.
        if (!mv.soft && (mv.press ? uy < -1e-4f : speed > 0.5f)) {
            // pushing movers eject along the axis of motion
            float ax = Math.abs(ux);
            float ay = Math.abs(uy);
            float az = Math.abs(uz);
            // Dominant axis of motion; ties prefer x, then y.
            axis = ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
            positive = (axis == 0 ? ux : axis == 1 ? uy : uz) > 0f;
        } else {
            // otherwise leave through the nearest face
            float[] d = {px - x0, x1 - px, py - y0, y1 - py, pz - z0, z1 - pz};
            int best = 0;
            for (int f = 1; f < 6; f++) {
                if (d[f] < d[best]) best = f;
            }
            // Faces are ordered -x, +x, -y, +y, -z, +z, so best/2 is the axis and odd faces are
            // positive.
            axis = best / 2;
            positive = (best & 1) == 1;
        }
        // Places the particle eps beyond the exit face.
        float target = axis == 0 ? (positive ? x1 + eps : x0 - eps)
                : axis == 1 ? (positive ? y1 + eps : y0 - eps) : (positive ? z1 + eps : z0 - eps);
        x[p3 + axis] = target;
        float u = axis == 0 ? ux : axis == 1 ? uy : uz;
        // Velocity along the exit axis is raised to at least the mover's, so the particle keeps
        // pace with the face; a mover at +2 on x lifts a particle moving at 0.5 to 2.
        if (positive) {
            v[p3 + axis] = Math.max(v[p3 + axis], u);
        } else {
            v[p3 + axis] = Math.min(v[p3 + axis], u);
        }
        if (mv.sticky) { // sticky movers carry the particle with their own velocity
            v[p3] = ux;
            v[p3 + 1] = uy;
            v[p3 + 2] = uz;
        }
        return true;
    }
}
