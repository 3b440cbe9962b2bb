/*
 * Keeps a bounded history stack of string lists with at most MAX_SIZE entries. Pushing onto a full
 * stack drops the oldest entry, and a list equal to the current top is not pushed again.
 */
package com.velrivik.base.utils;

import java.util.ArrayList;

public class MyStack {

    public final static int MAX_SIZE = 10;

    public ArrayList<ArrayList<String>> arr;

    public MyStack() {
        arr = new ArrayList(MAX_SIZE);
    }

    public boolean isFull() {
        return MAX_SIZE == arr.size() ? true : false;
    }

    public void push(ArrayList<String> e) {
        // The oldest entry is dropped before the duplicate check. Pushing a copy of the top onto a
        // full stack therefore leaves nine entries.
        if (isFull()) {
            arr.remove(0);
        }
        // Only the top is compared, using List.equals, so the same strings in the same order count
        // as a duplicate even in a different list object.
        if (arr.size() == 0 || !isSameData(peek(), e)) {
            arr.add(e);
        }
    }

    private boolean isSameData(ArrayList<String> v, ArrayList<String> e) {
        return v.equals(e);
    }

    public boolean empty() {
        return (arr.size() == 0);
    }

    /**
     * Throws on an empty stack, as peek does; callers check empty() first.
     */
    public ArrayList<String> pop() throws RuntimeException {
        if (empty()) {
            throw new RuntimeException("栈空");
        }
        return arr.remove(arr.size() - 1);
    }

    public ArrayList<String> peek() {
        if (empty()) {
            throw new RuntimeException("栈空");
        }
        return arr.get(arr.size() - 1);
    }

    public void clear(){
        arr.clear();
    }


}
