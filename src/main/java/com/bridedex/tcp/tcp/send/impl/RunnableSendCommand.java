package com.bridedex.tcp.tcp.send.impl;

import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.bridedex.core.constant.TSErrorCode;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.tcp.CommandFactory;
import com.bridedex.tcp.tcp.other.CmdUtil;
import com.bridedex.tcp.tcp.other.KeyCache;
import com.bridedex.tcp.tcp.send.ICommandManager;
import com.bridedex.tcp.utils.MyLogger;

/**
 * Sends an ordinary command over an existing connection; it never connects by itself.
 */
public class RunnableSendCommand implements Runnable {

	private ICommand mCommand;

	public RunnableSendCommand(ICommand command) {
		super();
		this.mCommand = command;
	}

	@Override
	public void run() {

		int ret = TSErrorCode.FAIL.getCode();

		if (getCommandManager().getMinaSocket() != null) {
			int count = mCommand.getRequestConfig().getRequestCount();

			while (count > 0) {
				// Without a server session id nothing is sent, and SESSION_INVALID is reported at
				// once.
				if (!KeyCache.instance().hasServerSessionId(getServerIp(), getServerPort())) {
					ret = TSErrorCode.SESSION_INVALID.getCode(); //会话不可用
					break;
				}
				// Encryption runs again on every attempt.
				ret = CmdUtil.doEncrypt(mCommand);
				if (ret == TSErrorCode.SUCCESS.getCode()) {
					TcpClient tcpClient = getCommandManager().getMinaSocket()
							.getTcpClient(getServerIp(), getServerPort());
					if (tcpClient != null) {
						// Waits for its reply from before it goes out, as the reply can come first.
						if (mCommand.getCmdType() != 1) {
							getCommandManager().getWaitCommands().put(mCommand.getSerial(), mCommand);
						}
						ret = (tcpClient.send(mCommand.getMessage(), mCommand.getRequestConfig().getTimeout()) ? TSErrorCode.SUCCESS
								: TSErrorCode.EXCEPTION).getCode();
					} else {
						ret = 258;
					}
					MyLogger.commLog().i("SendCommandRunnable:" + mCommand.getSerial());
				}
				MyLogger.commLog().i("RunnableSendCommand ret:" + ret);
				// A success or a failed send ends the loop; only other codes use up retries, with
				// no pause between them.
				if (ret == TSErrorCode.SUCCESS.getCode() || ret == TSErrorCode.EXCEPTION.getCode()) {
					break;
				}
				count--;
			}

		}
		mCommand.setSendResult(ret);
		// Reported with state 2.
		getCommandManager().onCommandSend(mCommand, 2);
	}

	private int getServerPort() {
		return mCommand.getRequestConfig().getServerPort();
	}

	private String getServerIp() {
		return mCommand.getRequestConfig().getServerIp();
	}

	private ICommandManager getCommandManager() {
		return CommandFactory.getCommandManager();
	}

}
