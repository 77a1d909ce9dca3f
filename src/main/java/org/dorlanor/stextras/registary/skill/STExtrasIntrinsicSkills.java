package org.dorlanor.stextras.registary.skill;

/**
 * Holder for intrinsic skills, registered like STExtrasExtraSkills by static field initializers.
 * This build has no intrinsic skills, so there is nothing to register.
 */
public class STExtrasIntrinsicSkills {
    /**
     * Empty on purpose. Calling it forces class initialization, as with STExtrasExtraSkills.
     */
    public static void init(){}
}
