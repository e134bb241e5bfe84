// Stand-in for DataFixerUpper's Type (not the real library): a data-fixer type, only named in signatures.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
