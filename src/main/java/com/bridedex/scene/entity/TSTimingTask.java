package com.bridedex.scene.entity;

/**
 * A device timing task from /device/task/list.
 */
public class TSTimingTask {
}
