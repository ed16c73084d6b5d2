package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

public final class NumberLessOperator
    extends BinaryFunction<Object, Object, Object> {
    
    /** 
     * A Description of the function NumberLessOperator
     */
    private static final String description =
        (decryptString(toCharBuffer("")));
    
    @Override
    public Object evaluate(Object value1, Object value2) {
        if (value1 != null && value2 != null) {
            return ((((Number) value1).longValue() < ((Number)
                value2).longValue()) ? Boolean.TRUE : Boolean.FALSE);
        } else {
            return (Boolean.FALSE);
        }
    }
    
    /**
     * Checks if this and <code>object</code> are equal.  Because this is a
     * pure function, equality is mere object type equality.
     *
     * @param object The Object that is compared to this.
     * @return <code>true</code> if equals, otherwise <code>false</code>.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return (true);
        } else if ((object == null) || (getClass() != object.getClass())
        ) {
            return (false);
        }
        
        //
        // ok.  it's the same
        //
        return (true);
    }
    
    /**
     * NumberLessOperator Description
     * @return Describes this function
     */
    @Override
    public String toString() {
        return (description);
    }
    
    private static char[] toCharBuffer(final String instring) {
        final char []bA =
            instring.toCharArray();
        if (bA.length == 1) {
            bA[0] ^= 80;
        }
        return bA;
    }
    
    private static String decryptString(final char[] encryptedString) {
        // XOR each char with a repeating five-value key
        final int mask[] = { 26, 25, 83, 51, 80 };
        for (int i = 0, length = encryptedString.length;
             length > i; ++i) {
            encryptedString[i] ^= mask[(i % 5)];
        }
        return (new String(encryptedString).intern());
    }
}
