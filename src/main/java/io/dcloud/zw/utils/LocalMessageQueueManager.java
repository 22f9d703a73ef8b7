/*
 * Provides in-process publish/subscribe. publishMessage adds messages to an unbounded blocking
 * queue, and a single worker thread started in the constructor takes them one at a time. Each
 * message goes to every handler registered for its messageType, in publish order and on that one
 * thread. A message with no registered handlers is dropped.
 */
package io.dcloud.zw.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Description: <LocalMessageQueueManager>本地消息队列管理器<br>
 */

public class LocalMessageQueueManager {

    public static volatile LocalMessageQueueManager instance;

    private LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<>();
    /**
     * 消息类型-消息处理器 映射表
     */
    private ConcurrentHashMap<String, LinkedBlockingQueue<MessageHandler>> messageTypeHandlerMap = new ConcurrentHashMap<>();
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private LocalMessageQueueManager() {

        // The worker loops for as long as the process runs. An interrupt ends the loop, and after
        // that no message is dispatched again.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // 阻塞型消息获取，若消息队列为空，则阻塞
                        final Message message = messageQueue.take();
                        // Handlers are looked up when the message is taken, not when it is
                        // published, so a handler registered in between still receives it.
                        final LinkedBlockingQueue<MessageHandler> handlers = messageTypeHandlerMap.get(message.messageType);
                        if (handlers != null) {
                            // Iterating a LinkedBlockingQueue is weakly consistent, so registering
                            // or unregistering during dispatch does not throw
                            // ConcurrentModificationException.
                            for (MessageHandler handler : handlers) {
                                try {
                                    // A RuntimeException from one handler is only printed, so the
                                    // remaining handlers and later messages still run.
                                    handler.handleMessage(message);
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static LocalMessageQueueManager getInstance() {
        if (instance == null) {
            synchronized (LocalMessageQueueManager.class) {
                if (instance == null) {
                    instance = new LocalMessageQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * 发布消息
     *
     * @param message 消息
     */
    public void publishMessage(final Message message) {
        try {
            // The queue is unbounded, so put returns at once rather than waiting for space.
            this.messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消发布消息
     *
     * @param message 消息
     */
    public void unpublishMessage(final Message message) {
        // Removal works only while the worker has not yet taken the message. Message does not
        // override equals, so the same instance must be passed.
        this.messageQueue.remove(message);
    }

    /**
     * 注册消息处理器
     *
     * @param messageType    消息类型
     * @param messageHandler 消息处理器
     */
    public void registerMessageHandler(String messageType, MessageHandler messageHandler) {
        // An empty type or a null handler is ignored without any error.
        if (!TextUtils.isEmpty(messageType) && messageHandler != null) {
            if (!messageTypeHandlerMap.containsKey(messageType)) {
                final LinkedBlockingQueue<MessageHandler> handlerQueue = new LinkedBlockingQueue<>();
                // putIfAbsent keeps the first queue if two threads race here, and the get below
                // then uses whichever queue won. A handler registered twice is called twice per
                // message.
                this.messageTypeHandlerMap.putIfAbsent(messageType, handlerQueue);
            }
            try {
                this.messageTypeHandlerMap.get(messageType).put(messageHandler);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消注册消息处理器
     *
     * @param messageType    消息类型
     * @param messageHandler 消息处理器
     */
    public void unregisterMessageHandler(String messageType, MessageHandler messageHandler) {
        if (!TextUtils.isEmpty(messageType) && messageHandler != null) {
            if (messageTypeHandlerMap.containsKey(messageType)) {
                // Removes one occurrence of the handler; an emptied queue stays in the map.
                this.messageTypeHandlerMap.get(messageType).remove(messageHandler);
            }
        }
    }

    /**
     * messageType selects the handlers, and paramsMap carries the payload unchanged to each of
     * them.
     */
    public static class Message {
        public String messageType;
        public Map<String, String> paramsMap;
    }

    public interface MessageHandler {
        void handleMessage(Message message);
    }
}
