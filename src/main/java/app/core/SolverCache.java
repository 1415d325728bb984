/*
 * Groups three object pools, each holding up to 256 released instances, with a 32-slot array of
 * SolverVariable references, all public and mutable.
 */
package app.core;

import androidx.constraintlayout.core.SolverVariable;
import androidx.core.util.Pools;

public class SolverCache {
  public Pools.Pool primaryCache = new Pools.SimplePool(256);

  public Pools.Pool secondaryCache = new Pools.SimplePool(256);

  public Pools.Pool tertiaryCache = new Pools.SimplePool(256);

  /**
   * Cache of Solver Variables
   */
  public SolverVariable[] variables = new SolverVariable[32];
}
