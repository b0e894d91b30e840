/*
 * Removes items from the head of a LinkedList; both methods ignore a null list.
 */
package com.wh2007.open.utils;

import java.util.LinkedList;

/**
 * Description : LinkedList工具
 */
public class ListUtil {
    private ListUtil() {
    }

    public static Object getFirst(LinkedList queue) {
        if (queue != null && !queue.isEmpty()) {
            return queue.removeFirst();
        }
        return null;
    }

    public static void keepSize(LinkedList queue, int maxSize) {
        // For example, 5 items with maxSize 3 lose the two at the head.
        while (queue != null && queue.size() > maxSize) {
            queue.removeFirst();
        }
    }
}
