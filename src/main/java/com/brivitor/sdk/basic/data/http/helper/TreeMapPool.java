/*
 * Reuses TreeMap<String,String> instances. retrieveTreeMap takes one from a bounded queue or
 * creates a new one, and revertTreeMap clears a map and returns it to the queue.
 */
package com.brivitor.sdk.basic.data.http.helper;

import com.brivitor.sdk.base.utils.ConsoleLogger;

import java.text.Collator;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Describe:有序的TreeMap的缓存
 */

public final class TreeMapPool {

  /**
   * Holds at most 8 idle maps; offer drops any extra map instead of blocking.
   */
  public BlockingQueue<TreeMap<String, String>> treeMaps = new LinkedBlockingQueue<>(8);


    private TreeMapPool() {
    }

    public static final class InstanceHolder {
        private static TreeMapPool instance = new TreeMapPool();

        public static TreeMapPool getInstance() {
            return instance;
        }
    }

    public static TreeMapPool instance() {
        return InstanceHolder.getInstance();
    }


    public final void revertTreeMap(TreeMap<String, String> treeMap) {
        if (treeMap == null) {
            return;
        }
        try {
            treeMap.clear();
            treeMaps.offer(treeMap);
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    public final TreeMap<String, String> retrieveTreeMap() {
        TreeMap<String, String> treeMap = treeMaps.poll();
        if (treeMap == null) {
            // New maps sort keys with a Collator for the default locale instead of plain String
            // order.
            treeMap = new TreeMap<>(Collator.getInstance());
        } else {
            // Cleared again on the way out, so a map is empty even if it was changed while queued.
            treeMap.clear();
        }
        return treeMap;
    }
}
