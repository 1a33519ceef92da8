/*
 * Lists the kinds of web task content that choose the button label.
 */
package com.lorbebex.noom.trainer.goals;

public enum WebTaskContentType {
    ARTICLE,
    SURVEY,
    CHALLENGE,
    MESSAGE;
}
