/*
 * A process-wide singleton that runs EOSCommand objects either on one background worker thread fed
 * by a level-ordered queue, or directly on the caller's thread. postCommand and
 * postCommandIfAbsent insert under mLock, and signal mNotEmpty when the queue goes from empty to
 * non-empty; run() takes commands from the head and executes them, awaiting mNotEmpty when the
 * queue is empty. mLock guards mQueue, while the object monitor guards mCurrentCommand, which
 * sendCommand and sendCancelCommand poll before running. execute() must be called before
 * terminate(), because terminate reads the flag that execute creates.
 */
package com.fenrovex.eos;

import android.os.Looper;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
 * ブロッキングキューとして振る舞うクラス
 */
class EOSCommandProcessor implements Runnable {
	/**
	 * Created eagerly; since the constructor is private, getInstance is the only way to reach the
	 * processor.
	 */
	private static EOSCommandProcessor sInstance = new EOSCommandProcessor();

	/*
	 * EDSDKのコマンドリスト
	 */
	private LinkedList<EOSCommand> mQueue = new LinkedList<EOSCommand>();
	/**
	 * Null until execute and again after terminate's join, so execute can start a fresh worker
	 * later.
	 */
	private Thread mProcessor;
	/**
	 * Loop flag for run(); execute replaces it with a new true flag each time it starts a worker.
	 */
	private AtomicBoolean mIsActivate;

	/**
	 * Guarded by this object's monitor, not by mLock; while non-null, sendCommand keeps polling,
	 * and tryCancelCommand tries it before the queue.
	 */
	private EOSCommand mCurrentCommand;

	private final Lock mLock = new ReentrantLock();
	/**
	 * The worker waits on this only when the queue is empty, so posts signal it only on the
	 * empty-to-non-empty transition.
	 */
	private final Condition mNotEmpty = mLock.newCondition();

	private EOSCommandProcessor() {
	}

	public static EOSCommandProcessor getInstance() {
		return sInstance;
	}

	public void execute() {
		// A second call while a worker exists does nothing.
		if (mProcessor == null) {
			mIsActivate = new AtomicBoolean(true);
			mProcessor = new Thread(this);

			mProcessor.start();
		}
	}

	public void terminate() {
		// The flag is cleared before signalling, so the worker's await loop sees it false on
		// wakeup and leaves instead of waiting again.
		mIsActivate.set(false);
		mLock.lock();
		try {
			mNotEmpty.signal();
		} finally {
			mLock.unlock();
		}
		// Clearing the current command also ends the polling loops in sendCommand and
		// sendCancelCommand.
		synchronized (this) {
			this.notifyAll();
			mCurrentCommand = null;
		}
		if (mProcessor != null) {
			try {
				// Waits for run() to return, which discards anything still queued.
				mProcessor.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mProcessor = null;
		}
	}

	// アクセサ
	public synchronized EOSCommand getCurrentCommand() {
		return mCurrentCommand;
	}

	public synchronized void setCurrentCommand(EOSCommand command) {
		mCurrentCommand = command;
	}

	// キュー内の指定されたコマンドのキャンセルをトライする(ただし引数に指定されたターゲットオブジェクトのみに適用)
	public void tryCancelCommand(List<EOSCommand.EOS_CommandID> commands, Object target) {
		// mLock is held for the whole scan, and the monitor is taken inside it, so the queue
		// cannot change while commands are cancelled.
		mLock.lock();
		try {
			if (commands != null) {
				boolean b = false;
				synchronized (this) {
					if (mCurrentCommand != null) {
						// 実行中のコマンドから試行する
						for (EOSCommand.EOS_CommandID commandID : commands) {
							// Only the first listed ID found in the running command's set triggers
							// tryCancel; its result decides whether the queue is scanned.
							if (mCurrentCommand.mCommandID.contains(commandID)) {
								b = mCurrentCommand.tryCancel(target);
								break;
							}
						}
					}
				}
				// 実行中のコマンドをキャンセルできなかった場合、またはターゲット未指定の場合はキュー内のコマンドをキャンセル
				if (!b || target == null) {
					ListIterator<EOSCommand> it = mQueue.listIterator();
					while (it.hasNext()) {
						EOSCommand command = it.next();
						for (EOSCommand.EOS_CommandID commandID : commands) {
							if (command.mCommandID.contains(commandID)) {
								// A queued command is removed only when tryCancel returns true.
								// Example: with commands [A, B] and a queued set {B}, A misses, B
								// matches, tryCancel runs once and the inner loop breaks.
								if (command.tryCancel(target)) {
									it.remove();
								}
								break;
							}
						}
					}
				}
			} else {
				// A null list drops every queued command without calling tryCancel and leaves the
				// running command alone.
				mQueue.clear();
			}
		} finally {
			mLock.unlock();
		}
	}

	public boolean isSamePropertyID(EOSCommand coming) {
		boolean isSame = false;
		// Other command kinds always return false.
		if (coming.mCommandID.contains(EOSCommand.EOS_CommandID.SetPropertyCommand)) {
			mLock.lock();
			try {
				for (EOSCommand command : mQueue) {
					// Only the first queued command whose ID set is exactly equal is compared, so
					// later ones with the same set are never checked.
					if (command.mCommandID.equals(coming.mCommandID)) {
						// 最初に見つかった同種コマンドとPropertyIDを比較
						if (((EOSSetPropertyCommand) command).getPropertyID() == ((EOSSetPropertyCommand) coming)
								.getPropertyID()) {
							isSame = true;
						}
						break;
					}
				}
			} finally {
				mLock.unlock();
			}
		}
		return isSame;
	}

	/*
	 * キューに保持されるコマンドを削除する
	 */
	// 指定されたコマンドをすべて削除
	public void removeCommand(EnumSet<EOSCommand.EOS_CommandID> command) {
		// A count of 0 takes the remove-all branch, and the tryLock result is discarded.
		removeCommand(command, 0);
	}

	// パラメータnumCommandに正の値を指定したときは、一致するコマンドをその数だけキューに残す
	public boolean removeCommand(EnumSet<EOSCommand.EOS_CommandID> command, int numCommand) {
		boolean result = false;
		// If another thread holds the lock, for example during sendCommand, this returns false and
		// leaves the queue untouched.
		if (mLock.tryLock()) {
			try {
				if (!command.contains(EOSCommand.EOS_CommandID.CommandALL)) {
					// numCommandが正の値（その数まではキューに残す）
					if (numCommand > 0) {
						// 存在数のチェック
						long commandCount = 0;
						for (ListIterator<EOSCommand> it = mQueue.listIterator(); it.hasNext();) {
							EOSCommand cmd = it.next();
							// EnumSet equals means the same set of IDs, not just an overlap.
							if (cmd.mCommandID.equals(command)) {
								commandCount++;
								// コマンド数が指定数超えてたら削除
								if (numCommand < commandCount) {
									it.remove();
								}
							}
						}
					} else {
						ListIterator<EOSCommand> it = mQueue.listIterator();
						EOSCommand cmd;
						while (it.hasNext()) {
							cmd = it.next();
							if (cmd.mCommandID.equals(command)) {
								it.remove();
							}
						}
					}
				}
				// すべてのコマンドを一度クリア
				else {
					mQueue.clear();
				}
			} finally {
				mLock.unlock();
			}
			result = true;
		}
		return result;
	}

	/*
	 * コマンドを追加する
	 */
	public void postCommandIfAbsent(EOSCommand coming, boolean isPending) {
		mLock.lock();
		try {
			boolean takeAwake = (mQueue.size() == 0);

			boolean isNewCmd = true;
			ListIterator<EOSCommand> it = mQueue.listIterator();
			while (isNewCmd && it.hasNext()) {
				EOSCommand command = it.next();
				// Exact ID-set equality anywhere in the queue drops the incoming command.
				if (command.mCommandID.equals(coming.mCommandID)) {
					// コマンドが見つかったら追加せず終了
					isNewCmd = false;
				}
			}

			if (isNewCmd) {
				boolean isAdded = false;
				// Pending commands skip level ordering and always go to the tail.
				if (!isPending) {
					// コマンドのレベルの比較
					final int nCmdLevel = coming.getLevel();
					// Level -1 means no ordering. Otherwise the command goes before the first one
					// with a strictly higher level, so after equal levels. Example: for levels
					// [1,3,3], level 2 lands at index 1 and level 3 goes at the end.
					if (-1 != nCmdLevel) {
						final int nSize = mQueue.size();
						for (int index = 0; index < nSize; ++index) {
							int nSubLevel = mQueue.get(index).getLevel();
							if (nSubLevel > nCmdLevel) {
								coming.setIsConcurrent(true);
								mQueue.add(index, coming);
								isAdded = true;
								break;
							}
						}
					}
				}
				if (!isAdded) {
					coming.setIsConcurrent(true);
					mQueue.addLast(coming);
				}
			}

			if (takeAwake && mQueue.size() != 0) {
				mNotEmpty.signal();
			}
		} finally {
			mLock.unlock();
		}
	}

	private EOSCommand takeCommand() {
		EOSCommand command = null;
		mLock.lock();
		try {
			// Non-blocking: an empty queue yields null, and run() then waits on the condition.
			if (mQueue.size() != 0) {
				command = mQueue.removeFirst();
			}
		} finally {
			mLock.unlock();
		}
		return command;
	}

	/**
	 * 擬似的に直接コマンドを送信
	 */
	public EOSError sendCommand(EOSCommand command) {
		// Holding mLock for the entire execution keeps the worker's takeCommand and any post or
		// removal out until the direct command finishes.
		mLock.lock();
		try {
			// 同期コマンドを使用しているAPIとキューの同時使用禁止
			while (getCurrentCommand() != null) {
				try {
					Thread.sleep(10);

					// API実行中にmainthr側が待ちに入っていた場合に備えてメッセージを処理
					if (Looper.myLooper() == Looper.getMainLooper()) {
						// A camera ref of -1 or a missing camera skips the event poll; the ref and
						// a fixed event code are passed to the SDK.
						if ((command.mCommandID.contains(EOSCommand.EOS_CommandID.CameraCommand)) && ((EOSCameraCommand) command).getCamera() != null
								&& (((EOSCameraCommand) command).getCamera().getCameraRef() != -1)) {
							SDK.EdsGetPtpCameraEvent(((EOSCameraCommand) command).getCamera().getCameraRef(),
									49559);
						}
					}
				} catch (InterruptedException e) {
					// ignore
				}
			}
			// The command runs on the caller's thread, and its error is read from the command
			// after the lock is released.
			command.setIsConcurrent(false);
			command.execute();
		} finally {
			mLock.unlock();
			// メインスレッド以外では少し待機する
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
		return command.getError();
	}

	/**
	 * キャンセルコマンドは他のコマンドが実行中の場合即実行させる
	 */
	public EOSError sendCancelCommand(EOSCommand command) {
		boolean isWait = false;
		boolean isAvailable;
		do {
			// The lock is tried every 10 ms. Once held, the command runs immediately. A
			// non-concurrent command then waits for the current command to clear. If the current
			// command asks to be waited on, isWait ends everything. Off the main thread, after 2 s
			// the lock is released, the thread sleeps 100 ms, and the whole loop repeats,
			// including another execute.
			isAvailable = mLock.tryLock();
			if (isAvailable) {
				try {
					command.execute();
					// 非同期でないコマンドは実行中のコマンドの終了を待つ
					if (!command.isConcurrent()) {
						long llStartTime = System.currentTimeMillis();
						EOSCommand current;
						while ((current = getCurrentCommand()) != null && isAvailable && !isWait) {
							try {
								if (current.isWaitUntilDone()) {
									isWait = true;
									break;
								}
								Thread.sleep(10);

								// API実行中にmainthr側が待ちに入っていた場合に備えてメッセージを処理を行う
								if (Looper.myLooper() == Looper.getMainLooper()) {
									if ((command.mCommandID.contains(EOSCommand.EOS_CommandID.CameraCommand)) && ((EOSCameraCommand) command).getCamera() != null
											&& (((EOSCameraCommand) command).getCamera().getCameraRef() != -1)) {
										SDK.EdsGetPtpCameraEvent(((EOSCameraCommand) command).getCamera().getCameraRef(),
												49559);
									}
								} else {

									// Example: 2050 ms elapsed gives 2.05 s, which is at least
									// 2.0, so isAvailable turns false and the inner loop stops.
									double timeSec = (double) (System.currentTimeMillis() - llStartTime) / 1000.0;
									if (2.0 <= timeSec) { // 2秒経過したらロックを解放して再試行する
										isAvailable = false;
									}
								}
							} catch (InterruptedException e) {
								// ignore
							}
						}
					}
				} finally {
					mLock.unlock();
					if (!isAvailable) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// ignore
						}
					}
				}
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		} while (!isAvailable && !isWait);
		return command.getError();
	}

	public void postCommand(EOSCommand coming) {

		// 同じプロパティIDかの判定チェック
		if (isSamePropertyID(coming)) {
			return;
		}

		mLock.lock();
		try {
			boolean takeAwake = (mQueue.size() == 0);
			// Unlike postCommandIfAbsent, this method has no exact-duplicate check and never skips
			// level ordering.
			coming.setIsConcurrent(true);

			boolean isAdded = false;
			// コマンドのレベルの比較
			final int nCmdLevel = coming.getLevel();
			if (-1 != nCmdLevel)
			{
				final int size = mQueue.size();
				for (int index = 0; index < size; ++index) {
					int nSubLevel = mQueue.get(index).getLevel();
					if (nSubLevel > nCmdLevel)
					{
						mQueue.add(index, coming);
						isAdded = true;
						break;
					}
				}
			}
			if (!isAdded) {
				mQueue.addLast(coming);
			}

			if (takeAwake && mQueue.size() != 0) {
				mNotEmpty.signal();
			}
		} finally {
			mLock.unlock();
		}
	}

	@Override
	public void run() {
		while (mIsActivate.get()) {
			EOSCommand command = takeCommand();
			if (command != null) {
				// Commands run outside mLock, so posts and cancels can proceed during execution.
				command.execute();
			} else {
				mLock.lock();
				try {
					// The loop rechecks size and the flag to cover spurious wakeups and
					// terminate's signal; interruption and other exceptions are swallowed, and the
					// outer loop continues.
					while (mQueue.size() == 0 && mIsActivate.get()) {
						mNotEmpty.await();
					}
				} catch (Exception e) {

				} finally {
					mLock.unlock();
				}
			}
		}
		mLock.lock();
		try {
			// Commands still queued at shutdown are discarded without running.
			mQueue.clear();
		} finally {
			mLock.unlock();
		}
	}
}
