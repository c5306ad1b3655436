package va;

import java.util.UUID;

/** File names that don't repeat. */
public final class RandomNameGenerator {
    private RandomNameGenerator() {}

    public static String generateName() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
