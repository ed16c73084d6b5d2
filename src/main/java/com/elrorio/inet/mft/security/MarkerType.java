package com.elrorio.inet.mft.security;

class MarkerType {
// bridge marker for synthetic constructor
}
