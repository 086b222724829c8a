/*
 * Predicate that matches a UserInvitation when its lowercased name fully matches the pattern. With
 * ".*ann.*", "Joanna" matches, while a pattern like "Ann.*" never matches anything.
 */
package app.bluetooth;

import java.util.function.Predicate;

import app.data.UserInvitation;

public final class RegexPredicate implements Predicate {
    public final String pattern;

    public RegexPredicate(String str) {
        this.pattern = str;
    }

    @Override
    public final boolean test(Object obj) {
        return ((UserInvitation) obj).name.toLowerCase().matches(this.pattern);
    }
}
