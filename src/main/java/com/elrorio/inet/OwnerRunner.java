/*
 * Runnable adapter that makes whatever thread executes it run the given ConnectionManager's
 * readLoop.
 */
package com.elrorio.inet;

class OwnerRunner implements Runnable {

    final ConnectionManager owner;


    OwnerRunner(ConnectionManager owner) {
        this.owner = owner;
    }


    public void run() {
        owner.readLoop();
    }
}
