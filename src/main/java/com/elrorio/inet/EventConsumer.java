package com.elrorio.inet;

public interface EventConsumer {

    void accept(MessageVisitor3 visitor);
}
