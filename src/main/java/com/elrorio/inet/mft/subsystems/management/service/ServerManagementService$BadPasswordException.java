package com.elrorio.inet.mft.subsystems.management.service;
