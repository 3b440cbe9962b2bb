/*
 * Collects request paths as compile-time string constants. Each path starts with "/" and carries
 * no host. Because they are const, they can appear in annotations as well as in ordinary code.
 */
package com.velrivik.tsmartlightlib

/**
 * Most paths have two segments: a resource (workmodel, diy, schedule, holiday, group_control,
 * scene_diy, group, colour, domain and others) followed by an action such as list, info, save,
 * del, enable, edit or execute. The linkage paths nest a third level under group_control.
 * LIGHT_SCENE_GROUP_CONTROL_INFO uses scene_group_control rather than group_control. The GROUP_*
 * constants target /group, while the LIGHT_GROUP_CONTROL_* constants target /group_control, so the
 * two sets address different resources even where their operations read alike.
 */
object LightUrl {
    /**
     * 工作模式列表
     */
    const val LIGHT_WORKMODEL_LIST = "/workmodel/list"

    /**
     * 照明灯组件详情
     */
    const val PRODUCT_COMPONENT_INFO = "/product_component/info"

    /**
     * 查询样式参数列表
     */
    const val LIGHT_STYLE_PARM_LIST = "/style_parm/list"

    /**
     * 保存DIY信息
     */
    const val LIGHT_DIY_SAVE = "/diy/save"

    /**
     * 删除DIY信息
     */
    const val LIGHT_DIY_DEL = "/diy/del"



    /**
     * 定时列表
     */
    const val LIGHT_SCHEDULE_LIST = "/schedule/list"

    /**
     * 保存定时
     */
    const val LIGHT_SCHEDULE_SAVE = "/schedule/save"

    /**
     * 获取定时信息
     */
    const val LIGHT_SCHEDULE_INFO = "/schedule/info"

    /**
     * 删除定时
     */
    const val LIGHT_SCHEDULE_DEL = "/schedule/del"

    /**
     * 设置定时开关
     */
    const val LIGHT_SCHEDULE_ENABLE = "/schedule/enable"



    /**
     * 节假日定时开关
     */
    const val LIGHT_HOLIDAY_ENABLE = "/holiday/enable"

    /**
     * 节假日定时信息
     */
    const val LIGHT_HOLIDAY_INFO = "/holiday/info"

    /**
     * 开关灯颜色信息
     */
    const val LIGHT_ON_OFF_COLOR_INFO = "/on_off_color/info"

    /**
     * 保存节假日定时
     */
    const val LIGHT_HOLIDAY_SAVE = "/holiday/save"

    /**
     * 查询家里已有的灯分组
     */
    const val LIGHT_GROUP_CONTROL_LIST = "/group_control/list"

    /**
     * 灯光单独删除某个网关下的所有设备分组
     */
    const val LIGHT_GROUP_CONTROL_DEL_GATEWAY_DEVICE= "/group_control/delGatewayDevice"

    /**
     * 灯光删除从灯中到网关下的所有设备分组的其中一个
     */
    const val LIGHT_GROUP_CONTROL_DELDEVICE= "/group_control/delDevice"


    /**
     * 灯分组保存
     */
    const val LIGHT_GROUP_CONTROL_SAVE = "/group_control/save"

    /**
     * 灯分组单个详情
     */
    const val LIGHT_SCENE_GROUP_CONTROL_INFO = "/scene_group_control/info"

    /**
     * 灯分组删除
     */
    const val LIGHT_GROUP_CONTROL_DEL = "/group_control/del"

    /**
     * 灯分组保存DIY
     */
    const val LIGHT_GROUP_CONTROL_DIY_SAVE = "/group_control/diySave"

    /**
     * 灯分组执行
     */
    const val LIGHT_GROUP_CONTROL_EXECUTE = "/group_control/execute"


    /**
     * 灯光：一键执行信息
     */
    const val LIGHT_ONE_CLICK_EXECUTE_INFO = "/one_click_execute/info"

    /**
     * 灯光：一键执行保存
     */
    const val LIGHT_ONE_CLICK_EXECUTE_SAVE = "/one_click_execute/save"

    /**
     * 灯光：获取场景类型
     */
    const val LIGHT_SCENE_CLASSIFY_LIST = "/scene_classify/list"

    /**
     * 获取固定场景列表
     */
    const val LIGHT_SCENE_FIX_LIST = "/scene_diy/fixList"

    /**
     * DIY场景列表
     */
    const val LIGHT_SCENE_DIY_LIST = "/scene_diy/diyList"

    /**
     * 获取场景列表
     */
    const val LIGHT_SCENE_LIST = "/scene_diy/list"

    /**
     * 联动信息
     */
    const val GET_LINKAGE_INFO = "/group_control/linkage/info"


    /**
     * 联动保存
     */
    const val SAVE_LINKAGE_INFO = "/group_control/linkage/save"

    /**
     * 绑定完成设备激活 (注册)
     */
    const val AFTER_BINDER = "/device/bind/after"



    /**
     * 照明灯彩灯编辑
     */
    const val LIGHT_COLOURFUL_EDIT = "/colourful/edit"

    /**
     * 获取分组列表
     */
    const val GROUP_LIST = "/group/list"

    /**
     * 分组详情
     */
    const val GROUP_DETAIL = "/group/detail"


    /**
     * 分组执行
     */
    const val GROUP_EXECUTE = "/group/execute"

    /**
     * 建立分组
     */
    const val GROUP_ADD = "/group/add"


    /**
     * 分组编辑
     */
    const val GROUP_EDIT = "/group/edit"

    /**
     * 分组解散
     */
    const val GROUP_DISSOLUTION = "/group/dissolution"

    /**
     * 照明灯颜色列表
     */
    const val LIGHT_COLOUR_LIST = "/colour/list"

    /**
     * 照明灯颜色增加
     */
    const val LIGHT_COLOUR_ADD = "/colour/add"

    /**
     * 照明灯颜色编辑
     */
    const val LIGHT_COLOUR_EDIT = "/colour/edit"

    /**
     * 推荐列表
     */
    const val COLOUR_RECOMMEND_LIST = "/colour/recommendList"

    /**
     * 获取域名
     */
    const val GET_DOMAIN = "/domain/get"

}
