package com.calbeza.core.network;

/**
 * This class cannot be extended or instantiated.
 */
public final class NetworkConstants {
  /**
   * With the class final, this private constructor blocks both instantiation and subclassing.
   */
  private NetworkConstants() {
    // Prevent instantiation
  }
}
