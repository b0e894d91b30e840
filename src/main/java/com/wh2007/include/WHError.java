package com.wh2007.include;

/**
 * @function 错误码
 */
public interface WHError {
    /**
     * Interface fields are implicitly public static final; every code is a short, 0 means success
     * and every failure here is negative, so a result below 0 signals an error.
     */
    short errSuccess = 0;//成功
    short errUnknownError = -1;//未知错误

    /**
     * Codes are grouped by hundreds: -40xx storage, -41xx screen sharing, -42xx codecs, -43xx
     * network and room, -44xx camera, -45xx connection, and -54xx and -55xx server.
     */
    short errCreateDirFailed = -4035;//创建目录失败
    short errNoStoragePermission = -4036;//没有存储权限

    short errAlreadySharing = -4132;// 已经在共享
    short errDstNoPrivilege = -4133;// 目标用户无权限
    short errLowSystemVersion = -4134; // 版本过低、请升级
    short errTryWelvoTiaWhileSyncing = -4135; // 尝试共享屏幕、但同步中…… 请稍等
    short errMediaProjectionManager = -4136;// 创建MediaProjectionManager时发生错误

    // 编解码与媒体
    short errH264SoftDecode = -4232;
    short errH264HWDecode = -4233;
    short errH264HWCreate = -4234;
    short errAudioClosed = -4235;
    short errMediaNotInit = -4236;

    short errNoNetwork = -4331;// 无网络
    short errResolutionLimit = -4332;// 分辨率限制
    short errNeedJoinRoom = -4333;// 应该加入会议
    short errUserAlreadyAdmin = -4334;// 用户已经是主持人 不能设置为主持人
    short errRollCallNotStarted = -4335;// 签到还未开始
    short errRoomNotMatching = -4336;

    // 摄像机流程相关
    short errUnsupportedCameraType = -4427;
    /**
     * The camera block uses every value from -4417 to -4435 but lists them out of numeric order;
     * the compiler does not reject two constants with the same value, so check the whole block
     * before adding a code.
     */
    short errUnsupportedOpen = -4428;
    short errIllegalArgument = -4426;
    short errCameraTaskStopped = -4424;
    short errCameraClosed = -4425;
    short errCameraTaskBusy = -4430;
    short errGetCameraFacingFailed = -4420;
    short errGetCameraOrientationFailed = -4421;
    short errInitImageReaderFailed = -4419;
    short errCameraDisconnected = -4418;
    short errCameraNotReady = -4417;
    short errNoPreviewSurface = -4422;
    short errGetCameraResolutionFailed = -4423;
    short errCameraAlreadyStart = -4429;
    short errCameraNotExist = -4433;
    short errNoCameraManager = -4435;//没有摄像机管理器
    short errUnsupportedCamera = -4434;//不支持的摄像机
    short errUserCancel = -4432;//用户取消
    short errNoCameraPermission = -4431;//没有摄像机权限

    // 连接与会议
    short errDataFormat = -4513;//数据格式错误
    /**
     * The connection block runs from -4513 to -4535, and -4517 is not assigned in it.
     */
    short errThreadStop = -4514; //线程已退出
    short errHttpFailed = -4515; //HTTP操作失败
    short errThrowException = -4516;//手抛异常
    short errVideoNotView = -4518;//本地无视频
    short errOwnVideoNotOp = -4519;//自己的视频未打开
    short errUserIsBrowseVideo = -4520;//用户正在查看视频
    short errUserNoOperPrivilegeEx = -4521;//当前用户无权限操作
    short errNioConnUnknownError = -4522; //会议失败未知错误
    short errNioHandlerExp = -4523; //连接请求过程中处理回包时遇到异常
    short errNullPoint = -4524; //空指针
    short errVideoChannelNotFound = -4525;//视频通道不存在
    short errVideoChannelOverflow = -4526;// 视频通道溢出
    short errNioNoSendRecvTimeout = -4527;//收发超时
    short errDisconnect = -4528; //已退出会议
    short errReconnecting = -4529; // 重新连接中
    short errNioException = -4530; //程序异常
    short errNioSendFailed = -4531;//发送失败
    short errNioRecvFailed = -4532;//接收失败
    short errNioConnFailed = -4533; //连接失败
    short errUserNameIsEmpty = -4534;
    short errNetTesting = -4535; //正在测试中

    //=============服务器错误码===============
    short errEnterpriseExpired = -5423;// 服务器授权到期
    /**
     * The server codes run from -5423 to -5536; -5426 and -5436 through -5463 are not assigned
     * here.
     */
    short errSpekerMaxSize = -5424; // 发言人数达到上限
    short errRoomNotFound = -5425; // 会议不存在
    short errServerArExpire = -5427;
    short errRoomHasBeenDeleted = -5428; // 会议已被删除
    short errIsLatestVersion = -5429; // 已经是最新版本
    short errFoundNewVersion = -5430; // 发现在线新版本
    short errCloneUpdate = -5431; // 克隆更新
    short errDownloadFailed = -5432; // 下载失败
    short errUncompressException = -5433; // 解压过程失败
    short errCommandConnNotExists = -5434; // 无命令连接
    short errCenterAuthWaiting = -5435;
    short errAccountHasDeleted = -5464;
    short errAccountIsDisabled = -5465;// 账户被禁用
    short errBizID = -5466;
    short errExpire = -5467; // 已过期
    short errNoPrivilege = -5468; // 操作失败 你无权限
    short errAgree = -5469;// 用户尚未同意协议
    short errReject = -5470;// 用户拒绝协议
    short errWaitingUserExit = -5471; // 等待用户释放资源
    short errRoomLocked = -5472; // 会议已被锁
    short errWaiting = -5473;// 等待中
    short errInvalidDbConn = -5474; //无效的数据库连接
    short errIdentCodeInvalid = -5475; //无效验证码
    short errConflict = -5476; //冲突
    short errKickoutByAdmin = -5477;//被管理员踢出
    short errOwnerQuit = -5478;
    short errSessionExists = -5479; // session已经存在
    short errNotFindMdl = -5480;// 未找到模块
    short errUnsupportedstream = -5481;// 不支持的数据流
    short errUnrecvpackage = -5482;// 无法接收报文
    short errAuthnoresponse = -5483; // 鉴权无响应
    short errDataexception = -5484; // 数据异常
    short errRoomID = -5485; //会议ID不存在
    short errAlreadyexists = -5486;//已经存在
    short errKickoutbyanother = -5487;// 同一账号在另外一端登录
    short errRoomPwdError = -5488;// 密码错误不允许加入
    short errUnhandledcmd = -5489;// 无法处理的命令字
    short errIsbusing = -5490; //正在处理业务流程
    short errOutofrange = -5491; //超出范围
    short errReachMaxSize = -5492; //达到上限
    short errNotsupported = -5493; //不支持的操作
    short errNotFind = -5494; //找不到数据
    short errHwndinused = -5495;// hwnd 窗口句柄已经存在
    short errNobuffers = -5496; //缓冲区不足
    short errTimeout = -5497;// 超时错误
    short errNotconnected = -5498;// 数据连接没有建立
    short errFindnetpointfail = -5499; //获取netpoint失败
    short errAllocnetpointfail = -5500; //分配netpoint失败
    short errIocpstopped = -5501; //iocp已经停止
    short errIocpparamrecycle = -5502; //iocp参数释放
    short errDatabufoverflow = -5503;//数据缓冲区溢出
    short errIsalreadyrunning = -5504; // 正在运行
    short errThreadstartfaild = -5505;//线程启动失败
    short errThreadnotready = -5506; //线程没有就绪
    short errCreatemmtimerfail = -5507; // 创建timer失败
    short errFindtimereventfail = -5508; //找不到定时器事件
    short errNotifylenerror = -5509; //通知的len不匹配
    short errParamerror = -5510; // 参数错误
    short errProtcoltypeerror = -5511;// 协议类型错误
    short errDispatchpduerror = -5512;//dispatchpdu错误
    short errPdulenerror = -5513; //pdu LEN错误
    short errGethostnamefail = -5514; //获取主机名失败
    short errInvalidport = -5515; //端口不正确
    short errInvalidipaddr = -5516; //获取的IP不合法
    short errGetfuncptrfail = -5517; // 获取函数地址失败
    short errSetsockreuseaddrfail = -5518;// 设置sockopt SO_REUSEADDR出错
    short errPostsendfail = -5519;//投递发送包失败
    short errPostrecvfromfail = -5520;//post recvfrom 失败
    short errPostrecvfail = -5521;// 投递接收失败
    short errPostconnectexfail = -5522;//postconnectex失败
    short errPostacceptexfail = -5523;//postacceptex失败
    short errAssocsockiocpfaild = -5524;//关联套接字跟完成端口失败
    short errRecvfromfail = -5525;// 接收数据异常
    short errSendtofail = -5526;// SendTo发包失败
    short errIocpparamexists = -5527;// iocpparam 已经存在
    short errFindsockfail = -5528;//查找套接字失败
    short errListensockfail = -5529;//监听套接字失败
    short errBindsockfail = -5530;// 绑定套接字失败
    short errCreatesockfail = -5531;// 创建套接字失败
    short errInitsocklibfail = -5532;//初始化套接字库失败
    short errFilereadfail = -5533;// 读取文件失败
    short errFileopenfail = -5534;// 打开文件失败
    short errFilenotexists = -5535;// 文件不存在
    /**
     * A generic server failure, kept apart from errUnknownError (-1).
     */
    short errFailed = -5536; // 通用失败
}
