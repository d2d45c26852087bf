// Stand-in for Cobblemon's PoseType (not the real library).
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
