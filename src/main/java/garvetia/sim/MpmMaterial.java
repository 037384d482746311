package garvetia.sim;

/**
 * Continuum response of the soft region. Bulk/shear are separate: bulk sets the
 * compressional wave speed, shear sets flexure. Yield limits elastic deviatoric
 * stress; flow viscosity/friction govern the material once it has yielded.
 */
public final class MpmMaterial {
  /** Bulk density, kg/m^3 (water-like). */
  public float density = 1000f;
  /** Elastic shear modulus, N/m^2. */
  public float shear = 2500f;
  /** Elastic bulk modulus, N/m^2. */
  public float bulk = 40000f;
  /** Plastic limit on deviatoric stress, N/m^2. */
  public float yield = 250f;
  /** Viscosity after yielding. */
  public float flowViscosity = 150f;
  /** Shear damping. */
  public float damping = 4f;
  /** Bulk damping. */
  public float bulkDamping = 400f;
  /** Surface tension strength. */
  public float surfaceTension = 0f;
  /** Tangential Coulomb friction ratio. */
  public float friction = 1f;
  /** Adhesion to ordinary solid surfaces. */
  public float adhesion = 300f;
  /** Adhesion to sticky surfaces. */
  public float stickyAdhesion = 6000f;
  /** World gravity, m/s^2. */
  public float gravity = 9.81f;

  /** Dilatational wave speed. */
  public float waveSpeed() {
    // With the defaults: sqrt((40000 + 3333.3) / 1000) ≈ 6.58 m/s.
    return (float) Math.sqrt((bulk + 4f / 3f * shear) / density);
  }

  /**
   * Copies field by field; a new field must be added here, or copies fall back to its default.
   */
  public MpmMaterial copy() {
    MpmMaterial m = new MpmMaterial();
    m.density = density;
    m.shear = shear;
    m.bulk = bulk;
    m.yield = yield;
    m.flowViscosity = flowViscosity;
    m.damping = damping;
    m.bulkDamping = bulkDamping;
    m.surfaceTension = surfaceTension;
    m.friction = friction;
    m.adhesion = adhesion;
    m.stickyAdhesion = stickyAdhesion;
    m.gravity = gravity;
    return m;
  }
}
