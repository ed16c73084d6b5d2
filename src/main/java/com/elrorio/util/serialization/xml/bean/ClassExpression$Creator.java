/*
 * Creates a ClassExpression for each element and ignores the attribute map. Every expression gets
 * the resolver fixed at construction, so all class names pass through the same substitutions.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ClassExpression$Creator implements ExpressionCreator {

        private final ClassResolver classResolver;

        public ClassExpression$Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);

            this.classResolver = classResolver;
        }

        public ClassExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
            return new ClassExpression(classResolver);
        }
    }
