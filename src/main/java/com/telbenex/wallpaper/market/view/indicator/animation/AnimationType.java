/*
 * Names the kinds of indicator animation that can be chosen.
 */
package com.telbenex.wallpaper.market.view.indicator.animation;

public enum AnimationType {
  NONE,
  COLOR,
  /** 缩放 */
  SCALE,
  WORM,

  SLIDE,
  FILL,
  THIN_WORM,
  DROP,
  SWAP
}
