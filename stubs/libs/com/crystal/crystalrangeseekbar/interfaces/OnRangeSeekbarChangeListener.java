// Stand-in for CrystalRangeSeekbar (com.crystal.crystalrangeseekbar): told the selected min and max on each change.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
