/*
 * Keeps text effects in insertion order in a list and indexes them in two sorted maps, by name and
 * by number, for lookup through get. add updates all three; when the list is filled directly,
 * index must be called afterwards to build the maps.
 */
package com.weltero.tpc.tp4.model.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

public final class TextEffectPalette implements Serializable
{
    private final TreeMap<String, TextEffect> namedTextEffects;
    private final TreeMap<Integer, TextEffect> indexedTextEffects;
    final ArrayList<TextEffect> textEffects;

    public TextEffectPalette()
    {
        namedTextEffects = new TreeMap<>();
        indexedTextEffects = new TreeMap<>();
        textEffects = new ArrayList<>();
    }

    public void add(TextEffect textEffect)
    {
        textEffects.add(textEffect);
        namedTextEffects.put(textEffect.name, textEffect);
        indexedTextEffects.put(textEffect.number, textEffect);
    }

    /**
     * Keys that Integer.decode accepts, such as "12", "0xC" or "014" (octal, also 12), look up by
     * number; any other key looks up by name, so an effect whose name parses as a number cannot be
     * found by name.
     */
    public TextEffect get(String key)
    {
        try
        {
            Integer num = Integer.decode(key);
            return indexedTextEffects.get(num);
        }
        catch (NumberFormatException ignore) {}

        return namedTextEffects.get(key);
    }

    /**
     * The maps are not cleared, so entries are only added or replaced; with duplicate names or
     * numbers the later effect in the list wins.
     */
    public void index()
    {
        for (TextEffect textEffect : textEffects)
        {
            namedTextEffects.put(textEffect.name, textEffect);
            indexedTextEffects.put(textEffect.number, textEffect);
        }
    }
}
