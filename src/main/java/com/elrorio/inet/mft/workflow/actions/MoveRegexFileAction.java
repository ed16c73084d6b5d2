/*
 * Supplies the move step for AbstractRegexFileAction. performAction receives an array of files and
 * a destination directory, moves them all with a single FileCopier.move call, and builds a message
 * from getFilePathes. Which files arrive and how destDir is picked are not decided here. The texts
 * are built when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;

import java.io.File;

public class MoveRegexFileAction extends AbstractRegexFileAction {
    private final static String DESCRIPTION = unscramble(scramble(""));
    /**
     * The three parts are used by performAction: strings[0] is passed to getFilePathes, strings[2]
     * goes before the path list and strings[1] after it.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    /**
     * Only a one-character input is XORed with 50; other inputs are returned unchanged.
     */
    private static char[] scramble(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1){
			ac[0] ^= 50;
		}
        return ac;
    }

    /**
     * XORs each char in place with a key picked by position modulo 5; for example, position 8 uses
     * 'U'. The result is interned.
     */
    private static String unscramble(char ac[]) {
        int i = ac.length;
		for (int j = 0; j < i; j++) {
            char ac1[] = ac;
            int k = j;
            char c = ac1[k];
            char c1;
            switch (j % 5) {
            case 0:
                c1 = '}';
                break;

            case 1:
                c1 = '9';
                break;

            case 2:
                c1 = '3';
                break;

            case 3:
                c1 = 'U';
                break;

            default:
                c1 = '2';
                break;
            }
            ac1[k] = (char)(c ^ c1);
        }

		String s = new String(ac);
        return s.intern();
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    protected void performAction(File fileResolver[], File destDir) throws Exception {
        FileCopier copier = new FileCopier();
        // The whole array goes to one move call. If it throws, the exception propagates and
        // resultMessage keeps its earlier value.
        copier.move(fileResolver, destDir);

        resultMessage = strings[2] + getFilePathes(fileResolver, strings[0]) + strings[1];
    }
}
