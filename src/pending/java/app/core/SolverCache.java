package app.core;

import androidx.constraintlayout.core.SolverVariable;

public class SolverCache {
  /**
   * All three pools share capacity 256, and the variables array starts with 32 slots.
   */
  public ObjectPool2 primaryCache = new SimpleObjectPool(256);

  public ObjectPool2 secondaryCache = new SimpleObjectPool(256);

  public ObjectPool2 tertiaryCache = new SimpleObjectPool(256);

  /**
   * Cache of Solver Variables
   */
  public SolverVariable[] variables = new SolverVariable[32];
}
