package com.bridedex.scene.constant

/**
 * 场景相关API地址
 */
object SceneUrl {

    // =====================================================================
    // 场景
    // =====================================================================

    /**
     * 场景保存
     */
    const val SCENE_LINKAGE_SCENE_ADD = "/sceneLinkage/scene/add"
    /**
     * 场景修改
     */
    const val SCENE_LINKAGE_SCENE_EDIT = "/sceneLinkage/scene/edit"
    /**
     * 删除情景中的设备操作
     */
    const val SCENE_LINKAGE_SCENE_ACTION_DELETE = "/sceneLinkage/scene/action/delete"
    /**
     * 场景列表
     */
    const val SCENE_LINKAGE_FAMILY_SCENE_LIST = "/sceneLinkage/family/scene/list"
    /**
     * 家庭首页场景列表
     */
    const val SCENE_LINKAGE_HOME_SCENE_LIST = "/sceneLinkage/homePage/scene/list"
    /**
     * 场景详情
     */
    const val SCENE_LINKAGE_SCENE_DETAIL = "/sceneLinkage/scene/detail"
    /**
     * 删除场景
     */
    const val SCENE_LINKAGE_SCENE_DELETE = "/sceneLinkage/scene/delete"
    /**
     * 执行场景
     */
    const val SCENE_LINKAGE_SCENE_EXECUTE = "/sceneLinkage/scene/execute"

    // =====================================================================
    // 联动
    // =====================================================================

    /**
     * 联动保存
     */
    const val SCENE_LINKAGE_LINKAGE_ADD = "/sceneLinkage/linkage/add"
    /**
     * 联动修改
     */
    const val SCENE_LINKAGE_LINKAGE_EDIT = "/sceneLinkage/linkage/edit"
    /**
     * 联动列表
     */
    const val SCENE_LINKAGE_FAMILY_LINKAGE_LIST = "/sceneLinkage/family/linkage/list"
    /**
     * 联动详情
     */
    const val SCENE_LINKAGE_LINKAGE_DETAIL = "/sceneLinkage/linkage/detail"
    /**
     * 删除联动
     */
    const val SCENE_LINKAGE_LINKAGE_DELETE = "/sceneLinkage/linkage/delete"
    /**
     * 启用/停用联动
     */
    const val SCENE_LINKAGE_LINKAGE_SWITCH = "/sceneLinkage/linkage/switch"

    // =====================================================================
    // 定时任务
    // =====================================================================

    /**
     * 定时任务保存
     */
    const val SCENE_DEVICE_TASK_SAVE = "/device/task/save"
    /**
     * 定时任务修改
     */
    const val SCENE_DEVICE_TASK_EDIT = "/device/task/edit"
    /**
     * 定时任务列表
     */
    const val SCENE_DEVICE_TASK_LIST = "/device/task/list"
    /**
     * 删除定时任务
     */
    const val SCENE_DEVICE_TASK_DELETE = "/device/task/delete"

}
