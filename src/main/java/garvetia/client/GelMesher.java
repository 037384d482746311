package garvetia.client;

import java.util.Arrays;

/**
 * Turns a particle body into one smooth mesh. Each particle splats a cubic B-spline kernel onto a density grid,
 * the grid is blurred, and the surface at half the resting density is extracted as surface-nets quads: one
 * vertex per cell that straddles the iso level, one quad per sign-changed grid edge.
 */
public final class GelMesher {

  /** Iso level as a fraction of the resting density. */
  static final float ISO = 0.5f;
  /** Number of blur passes over the density grid. */
  static final int SMOOTH_PASSES = 2;
  /** Hard cap on the extraction lattice: the grid grows coarser past it. */
  static final int MAX_NODES = 2_500_000;
  /** Reach passed to the floor query. */
  static final float MAX_CONTACT_GAP = 0.15f;

  /** Where the gel may rest: the block floor under a world point, within the given reach, or NaN. */
  public interface FloorQuery {

    float floorBelow(float x, float y, float z, float reach);
  }

  /**
   * One body's surface: float[x,y,z,nx,ny,nz, u,v, depth] per vertex, where u,v are the rest coordinates
   * projected onto the quad's grid plane and depth is the density just behind the skin (0..1).
   */
  public static final class Mesh {

    public float[] v = new float[0];
    public int[] light = new int[0];
    public int quads;
    /** Mean spread of the quads' vertex normals: 0 = all four agree. */
    public float roughness;
    public static final int STRIDE = 9; // x,y,z,nx,ny,nz,u,v,depth
  }

  private float h, gx0, gy0, gz0;
  private int nx, ny, nz;

  private float[] dens = new float[0], raw = new float[0], rx = new float[0], ry = new float[0], rz = new float[0];
  private float[] tmp = new float[0];
  private int[] cellVert = new int[0];
  private float[] vp = new float[0];           // per vertex: x,y,z, nx,ny,nz, rest x,y,z, depth

  private static final int VP = 10;

  /**
   * Meshes one body into out.v (reused). pos = particle xyz floats, n particles; rest = their rest positions
   * (carried to the vertices as texture coordinates); spacing = the particle rest spacing (lattice + kernel scale).
   * The grid origin snaps to cell multiples, and the cells grow when the box is too large.
   */
  public void build(float[] pos, int n, float[] rest, float spacing, FloorQuery floor, Mesh out) {
    out.quads = 0;
    if (n == 0) return;

    float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE, minz = Float.MAX_VALUE;
    float maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE, maxz = -Float.MAX_VALUE;
    for (int p = 0; p < n; p++) {
      float x = pos[p * 3], y = pos[p * 3 + 1], z = pos[p * 3 + 2];
      if (x < minx) minx = x;
      if (y < miny) miny = y;
      if (z < minz) minz = z;
      if (x > maxx) maxx = x;
      if (y > maxy) maxy = y;
      if (z > maxz) maxz = z;
    }

    // start at h = spacing, growing 1.5x until the lattice fits the node cap
    h = spacing;
    while (true) {
      // The origin snaps down to a whole multiple of h and keeps four empty cells below the lowest
      // particle, so splats and blur never reach index 0.
      gx0 = (float) Math.floor(minx / h) * h - 4f * h;
      gy0 = (float) Math.floor(miny / h) * h - 4f * h;
      gz0 = (float) Math.floor(minz / h) * h - 4f * h;
      // Five extra cells past the highest particle: the 4-node splat reaches at most floor + 2,
      // leaving an empty border that closes the surface.
      nx = (int) Math.ceil((maxx - gx0) / h) + 5;
      ny = (int) Math.ceil((maxy - gy0) / h) + 5;
      nz = (int) Math.ceil((maxz - gz0) / h) + 5;
      // The product is taken in long so that a huge box cannot overflow int and falsely pass the
      // cap.
      if ((long) nx * ny * nz <= MAX_NODES) break;
      // Each step cuts the node count about 3.4x (1.5^3).
      h *= 1.5f;
    }

    // density inside a resting pack: particles per cell at this cell size
    inside = (float) Math.pow(h / spacing, 3.0);

    int G = nx * ny * nz;
    if (dens.length < G) {
      // Allocates 25% headroom so that slightly larger bodies reuse the arrays. raw, tmp and
      // cellVert need no clearing because they are overwritten before being read.
      int cap = G + G / 4;
      dens = new float[cap];
      raw = new float[cap];
      rx = new float[cap];
      ry = new float[cap];
      rz = new float[cap];
      tmp = new float[cap];
      cellVert = new int[cap];
    }
    Arrays.fill(dens, 0, G, 0f);
    Arrays.fill(rx, 0, G, 0f);
    Arrays.fill(ry, 0, G, 0f);
    Arrays.fill(rz, 0, G, 0f);

    splat(pos, n, rest);
    if (floor != null) touchFloor(floor, inside * ISO); // before the raw copy, so raw includes the extension

    // keep the unsmoothed density as the weight for the rest coordinates, then smooth the render copy
    System.arraycopy(dens, 0, raw, 0, G);
    for (int pass = 0; pass < SMOOTH_PASSES; pass++) smooth(dens);

    vertices(inside * ISO);
    quads(inside * ISO, out);
  }

  /** Uniform cubic B-spline kernel. */
  private static float cubic(float r) {
    r = Math.abs(r);
    // B(0) = 2/3, and the four weights at any offset sum to 1, so the kernel keeps mass.
    if (r < 1f) return 0.6666667f - r * r + 0.5f * r * r * r;
    if (r < 2f) {
      float t = 2f - r;
      return t * t * t / 6f;
    }
    return 0f;
  }

  private void splat(float[] pos, int n, float[] rest) {
    float inv = 1f / h;
    int sy = nz, sx = ny * nz;
    float[] wx = new float[4], wy = new float[4], wz = new float[4];
    for (int p = 0; p < n; p++) {
      float fx = (pos[p * 3] - gx0) * inv, fy = (pos[p * 3 + 1] - gy0) * inv, fz = (pos[p * 3 + 2] - gz0) * inv;
      // The stencil runs from floor - 1 to floor + 2, which covers the kernel support |r| < 2.
      int bi = (int) Math.floor(fx) - 1, bj = (int) Math.floor(fy) - 1, bk = (int) Math.floor(fz) - 1;
      for (int a = 0; a < 4; a++) {
        wx[a] = cubic(fx - (bi + a));
        wy[a] = cubic(fy - (bj + a));
        wz[a] = cubic(fz - (bk + a));
      }
      // rx, ry and rz hold density-weighted sums of the rest positions, and vertices() divides
      // them by raw.
      float qx = rest[p * 3], qy = rest[p * 3 + 1], qz = rest[p * 3 + 2];
      for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) {
        float wij = wx[i] * wy[j];
        int row = (bi + i) * sx + (bj + j) * sy + bk;
        for (int k = 0; k < 4; k++) {
          float w = wij * wz[k];
          int idx = row + k;
          dens[idx] += w;
          rx[idx] += w * qx;
          ry[idx] += w * qy;
          rz[idx] += w * qz;
        }
      }
    }
  }

  /** Separable 1-2-1 blur along z, y and x; outside the grid counts as zero. */
  private void smooth(float[] f) {
    int sy = nz, sx = ny * nz, G = nx * ny * nz;
    // axis z
    System.arraycopy(f, 0, tmp, 0, G);
    for (int row = 0; row < nx * ny; row++) {
      int b = row * nz;
      // The z edges drop their missing neighbour, so mass leaks off the grid border. The border is
      // empty by construction, so nothing is lost.
      f[b] = 0.5f * tmp[b] + 0.25f * tmp[b + 1];
      for (int k = 1; k < nz - 1; k++) f[b + k] = 0.5f * tmp[b + k] + 0.25f * (tmp[b + k - 1] + tmp[b + k + 1]);
      f[b + nz - 1] = 0.5f * tmp[b + nz - 1] + 0.25f * tmp[b + nz - 2];
    }
    // axis y
    System.arraycopy(f, 0, tmp, 0, G);
    for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) {
      int b = i * sx + j * sy;
      boolean lo = j > 0, hi = j < ny - 1;
      for (int k = 0; k < nz; k++) {
        f[b + k] = 0.5f * tmp[b + k]
            + 0.25f * ((lo ? tmp[b + k - sy] : 0f) + (hi ? tmp[b + k + sy] : 0f));
      }
    }
    // axis x
    System.arraycopy(f, 0, tmp, 0, G);
    for (int i = 0; i < nx; i++) {
      boolean lo = i > 0, hi = i < nx - 1;
      for (int jk = 0; jk < sx; jk++) {
        int b = i * sx + jk;
        f[b] = 0.5f * tmp[b] + 0.25f * ((lo ? tmp[b - sx] : 0f) + (hi ? tmp[b + sx] : 0f));
      }
    }
  }

  /**
   * For each grid column, carries the density of its lowest dense nodes down to the floor below, so the gel
   * sits on the floor instead of hovering above it.
   */
  private void touchFloor(FloorQuery floor, float iso) {
    int sy = nz, sx = ny * nz;
    for (int i = 0; i < nx; i++) for (int k = 0; k < nz; k++) {
      int col = i * sx + k, jb = -1;
      // Finds the lowest node above iso in this column, scanning upward from j = 0.
      for (int j = 0; j < ny; j++) if (dens[col + j * sy] > iso) {
        jb = j;
        break;
      }
      if (jb < 0) continue; // empty column
      float fy = floor.floorBelow(gx0 + i * h, gy0 + jb * h, gz0 + k * h, MAX_CONTACT_GAP);
      if (Float.isNaN(fy)) continue; // no floor within reach
      // source: the densest of the column's lowest few dense nodes
      int src = col + jb * sy;
      // Looks at most three nodes up, clamped to the top of the grid.
      for (int j = jb + 1; j <= Math.min(ny - 1, jb + 3); j++) {
        if (dens[col + j * sy] > dens[src]) src = col + j * sy;
      }
      // The fill reaches one node below the floor's cell, so the iso crossing lands at or below
      // the floor. It is clamped to 0.
      int jf = Math.max(0, (int) Math.floor((fy - gy0) / h) - 1);
      float d = dens[src];
      for (int j = jb - 1; j >= jf; j--) {
        int t = col + j * sy;
        // The fill only raises density, so it never thins nodes that are already there.
        if (dens[t] >= d) continue; // already dense enough
        dens[t] = d;
        // The weighted rest sums are copied with the density, so rest sum divided by raw at the
        // filled node equals the source's average.
        rx[t] = rx[src];
        ry[t] = ry[src];
        rz[t] = rz[src];
      }
    }
  }

  /** Density at a node, zero outside the grid. */
  private float d(int i, int j, int k) {
    if (i < 0 || j < 0 || k < 0 || i >= nx || j >= ny || k >= nz) return 0f;
    return dens[(i * ny + j) * nz + k];
  }

  /** Trilinear density at a world point. */
  private float sample(float x, float y, float z) {
    float fx = (x - gx0) / h, fy = (y - gy0) / h, fz = (z - gz0) / h;
    int i = (int) Math.floor(fx), j = (int) Math.floor(fy), k = (int) Math.floor(fz);
    float u = fx - i, v = fy - j, w = fz - k;
    float c00 = d(i, j, k) * (1f - u) + d(i + 1, j, k) * u;
    float c10 = d(i, j + 1, k) * (1f - u) + d(i + 1, j + 1, k) * u;
    float c01 = d(i, j, k + 1) * (1f - u) + d(i + 1, j, k + 1) * u;
    float c11 = d(i, j + 1, k + 1) * (1f - u) + d(i + 1, j + 1, k + 1) * u;
    return (c00 * (1f - v) + c10 * v) * (1f - w) + (c01 * (1f - v) + c11 * v) * w;
  }

  /**
   * Corner bits are x = 1, y = 2 and z = 4. The pairs are the 4 x-edges, then the 4 y-edges, then
   * the 4 z-edges.
   */
  private static final int[] EDGES = {0, 1, 2, 3, 4, 5, 6, 7, 0, 2, 1, 3, 4, 6, 5, 7, 0, 4, 1, 5, 2, 6, 3, 7};

  private void vertices(float iso) {
    int cells = nx * ny * nz;
    Arrays.fill(cellVert, 0, cells, -1);
    int count = 0;
    float[] cd = new float[8];
    // The minimum corner runs only to n - 2 because each cell reads its +1 corners.
    for (int i = 0; i < nx - 1; i++) for (int j = 0; j < ny - 1; j++) for (int k = 0; k < nz - 1; k++) {
      int mask = 0;
      float qx = 0f, qy = 0f, qz = 0f, qw = 0f;
      for (int c = 0; c < 8; c++) {
        int idx = ((i + (c & 1)) * ny + (j + (c >> 1 & 1))) * nz + (k + (c >> 2 & 1));
        cd[c] = dens[idx];
        if (cd[c] > iso) mask |= 1 << c;
        qx += rx[idx];
        qy += ry[idx];
        qz += rz[idx];
        qw += raw[idx];
      }
      if (mask == 0 || mask == 255) continue;
      // When the raw weight is near zero, the rest sums stay undivided.
      if (qw > 1e-6f) {
        qx /= qw;
        qy /= qw;
        qz /= qw;
      }

      // iso crossing along every sign-changed edge, averaged (surface nets needs one vertex per cell)
      float sx = 0f, sy = 0f, sz = 0f;
      int crossings = 0;
      for (int e = 0; e < 12; e++) {
        int a = EDGES[e * 2], b = EDGES[e * 2 + 1];
        boolean ia = (mask >> a & 1) != 0, ib = (mask >> b & 1) != 0;
        if (ia == ib) continue;
        // Never divides by zero: one end is above iso and the other is not. A mixed mask always
        // has at least one such edge, so crossings is at least 1.
        float t = (iso - cd[a]) / (cd[b] - cd[a]);
        sx += (a & 1) + t * ((b & 1) - (a & 1));
        sy += (a >> 1 & 1) + t * ((b >> 1 & 1) - (a >> 1 & 1));
        sz += (a >> 2 & 1) + t * ((b >> 2 & 1) - (a >> 2 & 1));
        crossings++;
      }
      float u = sx / crossings, v = sy / crossings, w = sz / crossings;

      // trilinear normal: central-difference gradient at the 8 corners, interpolated at the vertex
      float gxv = 0f, gyv = 0f, gzv = 0f;
      for (int c = 0; c < 8; c++) {
        int ci = i + (c & 1), cj = j + (c >> 1 & 1), ck = k + (c >> 2 & 1);
        float wc = ((c & 1) != 0 ? u : 1f - u) * ((c >> 1 & 1) != 0 ? v : 1f - v) * ((c >> 2 & 1) != 0 ? w : 1f - w);
        // d() returns 0 off-grid, so at the border the gradient uses a zero neighbour.
        gxv += wc * (d(ci + 1, cj, ck) - d(ci - 1, cj, ck));
        gyv += wc * (d(ci, cj + 1, ck) - d(ci, cj - 1, ck));
        gzv += wc * (d(ci, cj, ck + 1) - d(ci, cj, ck - 1));
      }
      float len = (float) Math.sqrt(gxv * gxv + gyv * gyv + gzv * gzv);
      if (len < 1e-8f) {
        gyv = -1f;
        len = 1f;
      } // flat field: face up
      float nxv = -gxv / len, nyv = -gyv / len, nzv = -gzv / len; // outward = -gradient

      float px = gx0 + (i + u) * h, py = gy0 + (j + v) * h, pz = gz0 + (k + w) * h;
      // mean density at two depths behind the surface, along the inward normal
      float deep = 0.5f * (sample(px - nxv * 0.08f, py - nyv * 0.08f, pz - nzv * 0.08f)
          + sample(px - nxv * 0.20f, py - nyv * 0.20f, pz - nzv * 0.20f));
      if (vp.length < (count + 1) * VP)
        vp = Arrays.copyOf(vp, Math.max(VP * 1024, vp.length * 2));
      int o = count * VP;
      vp[o] = px;
      vp[o + 1] = py;
      vp[o + 2] = pz;
      vp[o + 3] = nxv;
      vp[o + 4] = nyv;
      vp[o + 5] = nzv;
      vp[o + 6] = qx;
      vp[o + 7] = qy;
      vp[o + 8] = qz;
      // depth relative to the resting density, 0..1
      vp[o + 9] = Math.clamp(deep / inside, 0f, 1f);
      // A cell is keyed by its minimum-corner node index. Cells without a surface keep -1.
      cellVert[(i * ny + j) * nz + k] = count++;
    }
  }

  /** Resting density per node at the current cell size, set per build. */
  private float inside;

  /** One quad per sign-changed lattice edge in the interior, wound by which side is inside. */
  private void quads(float iso, Mesh out) {
    final int S = Mesh.STRIDE;
    int quads = 0;
    float[] ov = out.v;
    int[] step = {ny * nz, nz, 1};
    double rough = 0;

    // Only interior nodes are visited, so idx + step[a] and the minus-step neighbours stay on the
    // grid.
    for (int i = 1; i < nx - 1; i++) for (int j = 1; j < ny - 1; j++) for (int k = 1; k < nz - 1; k++) {
      int idx = (i * ny + j) * nz + k;
      boolean in0 = dens[idx] > iso;
      for (int a = 0; a < 3; a++) {
        boolean in1 = dens[idx + step[a]] > iso;
        if (in0 == in1) continue;

        int u = (a + 1) % 3, w = (a + 2) % 3; // plane axes
        // These are the four cells that share the edge from idx to idx + step[a], going around it
        // in the u, w plane.
        int c11 = idx, c10 = idx - step[w], c00 = idx - step[u] - step[w], c01 = idx - step[u];
        int v00 = cellVert[c00], v10 = cellVert[c10], v11 = cellVert[c11], v01 = cellVert[c01];
        // Skips edges where any surrounding cell has no vertex.
        if (v00 < 0 || v10 < 0 || v11 < 0 || v01 < 0) continue;
        // Doubles the buffer, starting at 4096 vertices (1024 quads). Data past quads * 4 * STRIDE
        // is stale.
        if (ov.length < (quads + 1) * 4 * S) ov = Arrays.copyOf(ov, Math.max(S * 4096, ov.length * 2));
        int o = quads * 4 * S;
        // The two orders mirror each other, so the front face stays on the outside whichever end
        // is inside.
        if (in0) { // inside on the -axis side
          o = put(ov, o, v00, a);
          o = put(ov, o, v10, a);
          o = put(ov, o, v11, a);
          put(ov, o, v01, a);
        } else {
          o = put(ov, o, v00, a);
          o = put(ov, o, v01, a);
          o = put(ov, o, v11, a);
          put(ov, o, v10, a);
        }
        rough += spread(v00, v10, v11, v01);
        quads++;
      }
    }
    // Reassigns out.v because the buffer may have been reallocated.
    out.v = ov;
    out.quads = quads;
    out.roughness = quads > 0 ? (float) (rough / quads) : 0f;
  }

  /** 1 minus the length of the mean of the four vertex normals: 0 where they all agree. */
  private float spread(int a, int b, int c, int d) {
    float x = vp[a * VP + 3] + vp[b * VP + 3] + vp[c * VP + 3] + vp[d * VP + 3];
    float y = vp[a * VP + 4] + vp[b * VP + 4] + vp[c * VP + 4] + vp[d * VP + 4];
    float z = vp[a * VP + 5] + vp[b * VP + 5] + vp[c * VP + 5] + vp[d * VP + 5];
    // With unit normals the result ranges from 0 to 1. Four equal normals give 0, and two opposing
    // pairs give 1.
    return 1f - (float) Math.sqrt(x * x + y * y + z * z) / 4f;
  }

  /**
   * Writes one quad vertex: position, normal, the rest coordinates projected onto the plane across the given
   * axis as u,v, and depth.
   */
  private int put(float[] ov, int o, int vi, int axis) {
    int s = vi * VP;
    ov[o] = vp[s];
    ov[o + 1] = vp[s + 1];
    ov[o + 2] = vp[s + 2];
    ov[o + 3] = vp[s + 3];
    ov[o + 4] = vp[s + 4];
    ov[o + 5] = vp[s + 5];
    float qx = vp[s + 6], qy = vp[s + 7], qz = vp[s + 8];
    // The rest position is projected onto the quad's plane. An x-edge gives (z, -y), a y-edge
    // gives (x, z), and a z-edge gives (x, -y).
    switch (axis) {
      case 0 -> {
        ov[o + 6] = qz;
        ov[o + 7] = -qy;
      }
      case 1 -> {
        ov[o + 6] = qx;
        ov[o + 7] = qz;
      }
      default -> {
        ov[o + 6] = qx;
        ov[o + 7] = -qy;
      }
    }
    ov[o + 8] = vp[s + 9]; // depth, carried from the vertex
    // Returns the offset of the next vertex, one STRIDE on.
    return o + Mesh.STRIDE;
  }
}
