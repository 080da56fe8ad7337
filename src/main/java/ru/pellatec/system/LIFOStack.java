/*
 * Keeps a bounded stack that drops its oldest entry when full.
 */
package ru.pellatec.system;

import java.util.Stack;

public class LIFOStack<T> {
    private final Stack<T> objects = new Stack<T>();
    private final int maxSize;
    public LIFOStack(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * A null item is ignored and returns null; with maxSize 3 holding a, b, c, pushing d leaves b,
     * c, d.
     */
    public T push(T item){

        if (item == null)
            return null;

        if (objects.size() + 1 > maxSize) {
            objects.remove(0); // remove first element
        }

        return objects.push(item);
    }

    public T pop(){
        if (!objects.isEmpty()){
            return objects.pop();
        }

        return null;
    }

    public void clear() {
        objects.clear();
    }

    public boolean isEmpty() {
        return objects.isEmpty();
    }

    /**
     * Unlike pop, this throws EmptyStackException when empty.
     */
    public T peek() {
        return objects.peek();
    }
}
