package com.bridedex.core.constant

/**
 *
 * @description : 错误代码
 * @feature :
 * 错误代码
 * 常规错误
 * 参数错误
 * 账户错误
 * 用户错误
 * 会话错误
 * 服务错误
 */
enum class TSErrorCode(val code: Int) {

    // 常规错误
    // 请求失败
    FAIL(1),
    // 请求成功
    SUCCESS(0),
    // 没有网络
    NOT_NETWORK(-1),
    // 无内容
    NOT_CONTENT(-2),
    // 异常
    EXCEPTION(-3),
    // 会话无效
    SESSION_INVALID(-4),
    // 签名错误
    SIGNATURE_ERROR(-5),
    // 请求资源不存在
    REQUEST_NON_EXISTENT(404),
    // 服务器异常
    SERVER_EXCEPTION(500),
    // 参数错误
    // 参数缺失
    MISSING_PARAMETER(100001),
    // 参数格式错误
    PARAMETER_ERROR(100002),
    // 包含特殊字符
    CONTAINS_SPECIAL_CHARACTERS(100003),
    // 暂无权限
    NO_PERMISSION(100004),
    // 二维码已失效
    QR_INVALID(100005),
    // 账户错误
    // 账号格式错误
    ACCOUNT_FORMAT_ERROR(200104),
    // 该手机号码已注册
    PHONE_REGISTERED(200105),
    // 该邮箱已注册
    EMAIL_REGISTERED(200106),
    // 请输入手机号码
    PHONE_EMPTY(200107),
    // 请输入邮箱地址
    EMAIL_EMPTY(200108),
    // 密码错误
    ACCOUNT_PASSWORD_ERROR(200109),
    // 账户不存在
    ACCOUNT_NON_EXISTENT(200110),
    // 公司不存在
    COMPANY_NON_EXISTENT(200111),
    // 该账号已存在
    ACCOUNT_EXIST(200112),
    // 原密码错误
    PASSWORD_ERROR(200113),
    // 尚未登录
    USER_NOT_LOGIN(200114),
    // 验证码错误
    CODE_ERROR(200115),
    // 验证码错误或已过期
    CODE_ERROR_OR_OVERDUE(200116),
    // 验证码类型错误
    CODE_TYPE_ERROR(200117),
    // 未登陆第三方没有权限登录
    LOGIN_WITHOUT_PERMISSION(200118),
    // 不能删除最后一个公司
    CANNOT_DELETE(200119),
    // 不能修改非默认公司
    CANNOT_MODIFY(200120),
    // 上传图片失败
    UPLOAD_PICTURE_FAIL(200121),
    // 不能修改他人信息
    CANNOT_MODIFY_OTHER_PERSON(200122),
    // 发送次数超过限制
    SEND_LIMIT_ERROR(200123),
    // 刷新token失败
    REFRESH_TOKEN_FAILED(200124),
    // 第三方登录失败
    THIRD_LOGIN_ERROR(200125),
    // 微信请求失败
    WECHAT_REQUEST_FAIL(200126),
    // 微信参数失败
    WECHAT_PARAMETER_FAIL(200127),
    // 微信access_token失败
    WECHAT_ACCESS_TOKEN_FAIL(200128),
    // 小程序失败
    APPLET_FAIL(200129),
    // 小程序接口
    APPLET_API(200130),
    // 第三方没有绑定当前账户，请选择绑定账户登录
    THIRD_LOGIN_NOT_BIND(200131),
    // 此第三方账号已绑定其他账号不能重复绑定
    THIRD_BIND_OTHER(200132),
    // 此第三方账号已绑定其他第三方账号
    THIRD_BOUND(200133),
    // 第三方尚未绑定当前账号
    THIRD_NOT_BIND_CURRENT(200134),
    // sql操作失败
    SQL_FAIL(200135),
    // 该第三方尚未绑定账号
    THIRD_NOT_BIND_ACCOUNT(200136),
    // 关键信息不能修改
    KEY_INFO_NOT_MODIFIED(200137),
    // 该公司下已存在该账户和设备的绑定关系
    ACCOUNT_DEVICE_EXISTENTIAL_RELATION(200138),
    // 家庭不存在
    HOME_NON_EXISTENT(200139),
    // 邀请码不存在
    INVITATION_NON_EXIST(200142),
    // 账户已存在家庭内无法加入
    ACCOUNT_JOINED_HOME(200143),
    // 默认家庭不可退出
    DEFAULT_CANNOT_LEAVE(200144),
    // 该用户已邀请
    USER_INVITED(200145),
    // 该用户已是邀请人
    CANNOT_SHARE_SELF(200146),
    // 已达上限
    LIMIT_REACHED(200147),
    // 非法参数
    ILLEGAL_PARAMETER(200148),
    // 图文验证码失效
    PICTURE_CODE_INVALID(200149),
    // 发送太频繁
    SEND_FREQUENTLY(200150),
    // 不能分享
    NOT_SAME_SERVICE_NOT_SHARE(200151),
    // 密码错误超过限制 检查后登陆
    PASSWORD_LIMIT_EXCEEDED(200152),
    // 用户错误
    // 设备不存在
    DEVICE_NON_EXIST(200203),
    // 处理失败
    PROCESSING_FAILED(200204),
    // 用户不存在
    USE_NON_EXIST(200205),
    // 该数据已被处理
    DATA_PROCESSED(200206),
    // 不能分享给自己
    CANNOT_SHARE_YOURSELF(200207),
    // 该用户已分享
    ALREADY_SHARED(200208),
    // 二维码已失效
    QR_INVALID2(200209),
    // 已接收共享设备请勿重复接收
    RECEIVED_SHARE_DEVICE(200210),
    // 预关联设备不存在
    DEVICE_NON_EXIST2(200211),
    // 邀请码不存在
    INVITATION_NON_EXIST2(200212),
    // 不能分享给自己
    CANNOT_SHARE_YOURSELF2(200213),
    // 用户与设备所属公司不同
    USER_DEVICE_COMPANY_MISMATCH(200214),
    // 该设备已被绑定
    DEVICE_BOUND(200215),
    // 该设备已离线
    DEVICE_OFFLINE(200216),
    // 该场景已失效
    SCENARIO_DISABLED(200217),
    // 文件不存在
    NOT_FILE(200218),
    // 未登陆账户
    USER_NOT_LOGIN2(200219),
    // 设备已存在
    DEVICE_ALREADY_EXISTS(200220),
    // 设备不在线
    DEVICE_NOT_ONLINE(200221),
    // 删除失败，请解绑此设备
    DELETE_FAILED_OTHER_USER_BINDING(200222),
    // 二维码错误
    QR_ERROR(200223),
    // 设备已添加
    OTHER_USER_ADDED(200224),
    // 二维码已失效
    QR_INVALID3(200225),
    // 不是家庭内设备
    NOT_HOME_DEVICE(200227),
    // 单个设备添加定时任务超过限制
    DEVICE_TIMING_LIMIT(200228),
    // 联动定时最多创建一个
    LINKAGE_TIMING_MOST_ONE(200229),
    // 产品存在属性未录入请先查看该产品
    PRODUCT_ATTRIBUTE_NOT_ENTERED(200230),
    // 网关不存在
    GATEWAY_NON_EXIST(200231),
    // 产品不存在
    PRODUCT_NON_EXIST(200232),
    // 虚拟网关不存在
    VIRTUAL_GATEWAY_NON_EXIST(200233),
    // 房间不存在
    ROOM_NON_EXIST(200234),
    // 当前单播地址已被占用请重新选择
    UNICAST_ADDRESS_OCCUPIED(200235),
    // 产品未发布
    PRODUCT_NOT_RELEASED(200236),
    // 网关当前离线不能配网
    BLUETOOTH_GATEWAY_NOT_NETWORK(200237),
    // 当前设备不入网
    NON_NODE_DEVICE(200238),
    // 已添加到虚拟网关下
    GATEWAY_VIRTUALIZED(200239),
    // mesh网关下存在当前配置设备请先删除
    MESH_GATEWAY_CONFIGURED_DEVICE_NON_EXIST(200240),
    // IO异常
    IO_EXCEPTION(200241),
    // 该手机号码格式不规范，请重新输入。
    PHONE_FORMAT_ERROR(200242),
    // 图片数量已超过最大值
    PICTURES_EXCEEDS_LIMIT(200243),
    // 当前设备被虚拟化为子设备，若要删除，请还原成普通设备后删除。
    DEVICE_CATEGORY_ERROR(200244),
    // 网络没有创建请前去创建
    MESH_NETWORK_NOT_CREATED(200245),
    // 当前环境中没有适配蓝牙网关的设备
    NON_BLE_SIG_MESH_DEVICE(200246),
    // 设备已虚拟化无法扫描入网
    VIRTUAL_GATEWAY_DEVICE(200247),
    // 暂无权限查看组别网络信息
    REQUEST_MESH_ERROR(200249),
    // 家庭在mesh下存在实体网关且当前实体网关未全部入组
    MESH_EXISTS_REAL_GATEWAY(200250),
    // 会话错误
    // 账号注销
    ACCOUNT_CANCELLATION(200301),
    // 账号被踢
    ACCOUNT_KICK(200302),
    // 会话超时
    SESSION_TIME_OUT(200303),
    // 内容不存在
    CONTENT_NON_EXISTENT(200304),
    // 长度超过限制
    LENGTH_LIMIT_EXCEEDED(200305),
    // 服务错误
    LOGIN_EXCEPTION(500101),
    /**
     * Codes are grouped by number: negative values and 0 and 1 are general results, 404 and 500
     * mirror HTTP statuses, 100xxx are parameter errors, 2001xx account, 2002xx user and device,
     * 2003xx session, and 500xxx service errors. New codes belong in their group. Entries ending
     * in 2 or 3 repeat the meaning of an earlier entry under another number, so both numbers stay
     * mapped. SERVER_EXCEPTION2 (500102) is a separate code from SERVER_EXCEPTION (500).
     */
    SERVER_EXCEPTION2(500102),
    /**
     * Every code is unique, and the enum offers no lookup by number. A caller mapping a received
     * code must compare against code, never ordinal. For example, FAIL is declared first with code
     * 1 and SUCCESS second with code 0. Numbers such as 200140, 200141, 200226 and 200248 have no
     * entry, so a search over values() finds nothing for them and the caller must handle that.
     */
    SYSTEM_ERROR(500301),
    // 重复提交
    REPEAT_SUBMISSION(500302)
}
