package com.bridedex.scene.entity;

/**
 * A linkage action as sent with /sceneLinkage/linkage/add and /edit.
 */
public class TSLinkageActionSent {
}
