/*
 * Reuses GroupDetailsVM unchanged for the scene-group screen.
 */
package com.velrivik.smartlib.vm.group

class AddSceneGroupVM:GroupDetailsVM()
