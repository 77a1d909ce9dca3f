package org.dorlanor.stextras.registary.skill;

/**
 * Holder for unique skills, registered like STExtrasExtraSkills by static field initializers.
 * This build has no unique skills, so there is nothing to register.
 */
public class STExtrasUniqueSkills {
    /**
     * Empty on purpose. Calling it forces class initialization, as with STExtrasExtraSkills.
     */
    public static void init(){}
}
