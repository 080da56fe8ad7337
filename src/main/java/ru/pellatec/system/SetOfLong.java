/*
 * HashSet of Long whose add(long) overload boxes a primitive and delegates to the inherited add.
 */
package ru.pellatec.system;

import java.util.HashSet;

public class SetOfLong extends HashSet<Long> {
    private static final long serialVersionUID = -1003368564189087774L;

    public SetOfLong() {
        super();
    }
    
    public SetOfLong(int initialBuffer) {
        super(initialBuffer);
    }
    
    public boolean add(long value){
        return super.add(value);
    }

}
