/*
 * Expires waiting commands: each wait command older than its own timeout is removed, marked
 * SESSION_TIME_OUT and reported with state 3, then the manager is told the sweep ended.
 */
package com.bridedex.tcp.tcp.send.impl;

import com.bridedex.core.constant.TSErrorCode;
import com.bridedex.tcp.interfaces.ICommand;
import com.bridedex.tcp.tcp.CommandFactory;
import com.bridedex.tcp.tcp.send.ICommandManager;

import java.util.Iterator;
import java.util.Map;

public class RunnableTimeOut implements Runnable {

	@Override
	public void run() {
		if (getWaitCommands() != null) {

			Iterator<Map.Entry<String, ICommand>> iterator = getWaitCommands().entrySet().iterator();
			while (iterator.hasNext()) {

				Map.Entry<String, ICommand> next = iterator.next();

				// The comparison is strict: with a 5000 ms timeout, a command 5000 ms old stays
				// and one 5001 ms old expires.
				if (System.currentTimeMillis() - next.getValue().getCreateTime() > next.getValue()
                        .getRequestConfig().getTimeout()) {
                    // Removed through the iterator, which the map allows during iteration, and
                    // before the command is reported.
                    iterator.remove();
                    next.getValue().setSendResult(TSErrorCode.SESSION_TIME_OUT.getCode());
                    getCommandManager().onCommandSend(next.getValue(), 3);
                }
			}
			getCommandManager().onTimeoutCheckOver();
		}
	}

	private Map<String, ICommand> getWaitCommands() {
		return getCommandManager().getWaitCommands();
	}

	private ICommandManager getCommandManager() {
		return CommandFactory.getCommandManager();
	}
}
